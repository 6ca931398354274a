/*
 * Runs one WebView screen with JavaScript, DOM storage, databases and zoom enabled. It opens on a
 * bundled asset page, a restored history or a default URL from resources. onCreate sets up the
 * view and chooses that first page. PageViewClient then routes each later navigation either to
 * another app through an Intent or into the WebView itself, and its start and finish callbacks set
 * pageLoading and show or hide a progress spinner on the refresh item. The lifecycle methods
 * forward to LifecycleHelper and pause, resume or destroy the WebView and the cookie sync.
 */
package com.mivorio.dev414687.app379902;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

public class Website223373 extends SherlockActivity {

	/**
	 * Theme resource id, where -1 means not read yet. onCreate fetches it once and onStart applies
	 * it again.
	 */
	int themeId = -1;
	private int pendingValue = -1;
	/**
	 * When true, shouldOverrideUrlLoading takes every remaining link and sends non-asset ones to
	 * another app. It starts false and is never set in this class.
	 */
	private boolean openExternally = false;
	/**
	 * True between page start and page finish, so a menu built mid-load can show the spinner at
	 * once.
	 */
	private boolean pageLoading = false;
	/**
	 * Controls the WebView geolocation setting and the automatic grant in ChromeViewClient.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * A single flag that feeds all four zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static ActionBarUtils.ActionBarHelper themeHelper = new ActionBarUtils.ActionBarHelper();

	/**
	 * Null until onCreateOptionsMenu runs, which is why the progress methods check it.
	 */
	private MenuItem refreshItem;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.website223373);

        if (themeId == -1) {
            themeId = ActionBarUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarUtils.setupActionBar(actionBar, false, themeHelper.getThemeStyle(this, "classic"));
            ActionBarUtils.applyTheme(this, actionBar, themeId);
        }
        // Must run before onPause, onResume and onPageFinished call CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);
		webView = (WebView) this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeViewClient());

		// Turned on only when the flag is set; otherwise the WebView default is kept.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable database
		webView.getSettings().setDatabaseEnabled(true);
        // Databases are stored in the app's private databases directory, built from its package
        // name.
        String dbPath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(dbPath);

        // Enable HTML5 local storage etc
        webView.getSettings().setDomStorageEnabled(true);

		// setPluginState is only called above ECLAIR_MR1, because earlier API levels lack it.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download first tries an app that views this URL with its MIME type. If none exists,
		// IntentUtils.openUrl gets the URL alone.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});

        String page = "";
        Intent i = getIntent();
        if (i != null)
            page = i.getStringExtra("com.mivorio.dev414687.app379902.NAVIGATION_PAGE");
        if (savedInstanceState == null && page != null  && !page.equals("") && isAssetPageUrl("file:///android_asset/Website223373" + page)) {
            webView.loadUrl("file:///android_asset/Website223373" + page);
        }
        else if (savedInstanceState != null) {
            // restore its state
            webView.restoreState(savedInstanceState);
        } else {
            String url = getString(R.string.Website223373_webview_content);
            webView.loadUrl(url);
        }

        // Hands the content layout to LifecycleHelper with ad position NONE.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, adLayout, AdConfig.AdPosition.NONE);
		StartupHelper.init(this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The WebView history saved here is what onCreate restores in place of any page extra.
        webView.saveState(outState);
    }

    /**
     * Requires the file scheme, an empty authority, no backslash and a normalized path that starts
     * with the asset folder. For example, ".../Website223373/a/../b.html" normalizes to
     * "/android_asset/Website223373/b.html" and passes, while ".../Website223373/../x.html"
     * becomes "/android_asset/x.html" and fails. A URISyntaxException also gives false.
     */
    private static boolean isAssetPageUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || !TextUtils.isEmpty(uri.getAuthority())
                || path == null || path.indexOf('\\') >= 0) {
            return false;
        }
        try {
            String normalized = new URI(null, null, path, null).normalize().getPath();
            return normalized != null && normalized.startsWith("/android_asset/Website223373");
        } catch (URISyntaxException e) {
            return false;
        }
    }


	/**
	 * Shows the indeterminate progress layout in the refresh slot; does nothing before the menu
	 * exists.
	 */
	protected final void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	/**
	 * A null action view brings back the normal refresh icon.
	 */
	protected final void hideProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// Here we trap the hardware back button on the phone and replace
		// it with the code for the
		// webpage back button
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}

		// Keys other than back, or back with no web history, get the default activity handling.
		if (!handled) {
			return super.onKeyDown(keyCode, event);
		}

		return (true);
	}

	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
        // Applies the stored theme again whenever the activity becomes visible.
        ActionBarUtils.updateTheme(getSupportActionBar(), themeId);
	}

	protected void onStop() {
		super.onStop();
		LifecycleHelper.onStop(this);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 0 builds the about dialog; other ids use the default handling.
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
    	inflater.inflate(R.menu.default_options_menu, menu);

		// Looked up after both menus are inflated. If a page is already loading, the spinner shows
		// straight away.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			showProgress();
		}
        return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Refresh is reported as handled even when webView is null.
		case R.id.refresh:
			handled = true;
			if (webView != null) {
				webView.reload();
			}
			break;
        default:
            // ActionBarUtils gets the item first, and the default handler runs only if it returns
            // false.
            handled = ActionBarUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
            break;
        }
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Called through reflection, so a WebView without a public onPause is skipped quietly.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        webView.destroy();
        super.onDestroy();
    }

    @Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		LifecycleHelper.onResume(this);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Finds a public no-argument WebView method by name and invokes it. Lookup, access and
	 * invocation failures are all ignored without any signal to the caller.
	 */
	private void invokeWebViewMethod(final String name) {

		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException nsme) {
			} catch (IllegalAccessException iae) {
			} catch (InvocationTargetException ite) {
			}
		}

	}

    WebView webView;

    private final class ChromeViewClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimate; an estimate of 3 MB gives a 6 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Grants the origin access for this request only, since retain is false. When the
                // flag is off, the callback is never called.
                callback.invoke(origin, true, false);
            }
        }
    }

	private final class PageViewClient extends WebViewClient {
	/**
	 * The most recent URL handled here, starting empty; about:blank navigations load it again.
	 */
	String lastUrl = "";

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            showProgress();
        }

        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            hideProgress();
            // Cookies are flushed to storage after every finished page.
            CookieSyncManager.getInstance().sync();
        }

        public void onLoadResource(WebView view, String url) {
        }

        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            return super.shouldInterceptRequest(view, url);
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load errors are ignored
        }

        /**
         * Returning true stops the WebView from loading the URL itself. The checks run in order:
         * intent URLs via IntentUtils, then the tel, mailto, geo, market and vnd.youtube schemes
         * as Intents, and last the openExternally or in-place loading rules.
         */
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            boolean override = false;

            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null) {
                    scheme = uri.getScheme();
                }
                // Handled only when the URL is an intent URL and IntentUtils starts it
                // successfully.
                override = (IntentUtils.isIntentUrl(url) && IntentUtils.startIntentUrl(Website223373.this, url));
                if (!override && scheme != null) {
                    if (scheme.equals("tel")) {

                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse(url));
                            startActivity(sendIntent);
                            override = true;
                            lastUrl = url;
                        } catch (Exception caught) {

                            // With no dialer available, a toast appears and the URL is still
                            // consumed, with lastUrl kept as it was.
                            Toast.makeText(getApplicationContext(),
                                    R.string.dialer_not_available, Toast.LENGTH_SHORT)
                                    .show();
                            override = true;
                        }
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(url));
                            startActivity(myIntent);
                            override = true;
                            lastUrl = url;
                        } catch (Exception caught) {
                            override = true;
                            // If no app accepts the link, it loads in the WebView instead.
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    } else if (scheme.equals("vnd.youtube")) {
                        try {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(url));
                            startActivity(myIntent);
                            override = true;
                            lastUrl = url;
                        } catch (Exception caught) {
                            override = true;
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    }
                }
            }
            if (!override) {
                // Setting openExternally consumes every URL. Non-asset URLs go to the browser, and
                // asset URLs or browser failures load in the WebView.
                if (openExternally) {
                    override = true;
                    try {
                        if (!URLUtil.isAssetUrl(url)) {
                            try {
                                IntentUtils.openUrl(view.getContext(), url);
                                override = true;
                                lastUrl = url;
                            } catch (ActivityNotFoundException e) {
                                // Not a known URI so just display it in the WebView
                                view.loadUrl(url);
                                lastUrl = url;
                            }
                        } else {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                    } catch (Exception e) {
                        // Not a known URI so just display it in the WebView
                        view.loadUrl(url);
                        lastUrl = url;
                    }
                }
                else {
                    // The webkit asset URL returns false so the WebView handles it itself.
                    // about:blank turns into a reload of lastUrl, and other URLs load here and are
                    // recorded as lastUrl.
                    if (!url.equals("file:///android_asset/webkit/")) {
                        if (url.equals("about:blank")) {
                            view.loadUrl(lastUrl);
                        } else {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                        override = true;
                    }
                }
            }
            return override;
        }
    }
}
