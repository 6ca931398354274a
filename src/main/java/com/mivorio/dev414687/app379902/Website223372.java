/*
 * Shows one screen built around a WebView with JavaScript, DOM storage, databases and zoom turned
 * on. The first page is a bundled asset page, a restored history or a default URL from resources.
 * onCreate sets up the view and picks that first page. After that, PageViewClient decides for each
 * navigation whether to pass the URL to another app through an Intent or load it in place. Its
 * page start and finish callbacks set pageLoading and swap the refresh menu item for a progress
 * spinner. The lifecycle methods forward to LifecycleHelper and pause, resume or destroy the
 * WebView and the cookie sync.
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

public class Website223372 extends SherlockActivity {

	/**
	 * Theme resource id. The value -1 means it has not been read yet, so onCreate fetches it once
	 * and onStart applies it again.
	 */
	int themeId = -1;
	private int pendingValue = -1;
	/**
	 * When true, shouldOverrideUrlLoading consumes every remaining link and sends non-asset ones
	 * to another app. It starts false and nothing in this class sets it.
	 */
	private boolean openExternally = false;
	/**
	 * Set when a page starts and cleared when it finishes, so onCreateOptionsMenu can show the
	 * spinner for a load that began before the menu existed.
	 */
	private boolean pageLoading = false;
	/**
	 * Controls both the WebView geolocation setting and the automatic grant in ChromeViewClient.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch that drives all four zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Static, so a single helper is shared by every instance of this activity.
	 */
	private static ActionBarUtils.ActionBarHelper themeHelper = new ActionBarUtils.ActionBarHelper();

	/**
	 * Stays null until onCreateOptionsMenu runs; showProgress and hideProgress both check for
	 * that.
	 */
	private MenuItem refreshItem;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.website223372);

        if (themeId == -1) {
            themeId = ActionBarUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarUtils.setupActionBar(actionBar, false, themeHelper.getThemeStyle(this, "classic"));
            ActionBarUtils.applyTheme(this, actionBar, themeId);
        }
        // The cookie sync manager must exist before onPause, onResume and onPageFinished call
        // getInstance on it.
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
        // Puts WebView databases in the app's private databases directory, built from its package
        // name.
        String dbPath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(dbPath);

        // Enable HTML5 local storage etc
        webView.getSettings().setDomStorageEnabled(true);

		// setPluginState is only called on API levels above ECLAIR_MR1, because it does not exist
		// before that.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download opens in whichever app can view that URL with its MIME type. If no app
		// matches that pair, IntentUtils.openUrl gets the bare URL instead.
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
        if (savedInstanceState == null && page != null  && !page.equals("") && isAssetPageUrl("file:///android_asset/Website223372" + page)) {
            webView.loadUrl("file:///android_asset/Website223372" + page);
        }
        else if (savedInstanceState != null) {
            // restore its state
            webView.restoreState(savedInstanceState);
        } else {
            String url = getString(R.string.Website223372_webview_content);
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
        // Saving state here lets onCreate restore history after recreation, in place of any page extra.
        webView.saveState(outState);
    }

    /**
     * Accepts only a file URL that has no authority and no backslash, and whose normalized path
     * still starts with the asset folder. For example, ".../Website223372/a/../b.html" normalizes
     * to "/android_asset/Website223372/b.html" and passes, while ".../Website223372/../x.html"
     * becomes "/android_asset/x.html" and fails. A path that the URI constructor rejects returns
     * false.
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
            return normalized != null && normalized.startsWith("/android_asset/Website223372");
        } catch (URISyntaxException e) {
            return false;
        }
    }


	/**
	 * Replaces the refresh item with the indeterminate progress layout; does nothing until the
	 * menu exists.
	 */
	protected final void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	/**
	 * Clearing the action view brings back the normal refresh icon.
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

		// For any other key, or when there is no web history left, the default activity handling
		// runs.
		if (!handled) {
			return super.onKeyDown(keyCode, event);
		}

		return (true);
	}

	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
        // Applies the stored theme again each time the activity becomes visible.
        ActionBarUtils.updateTheme(getSupportActionBar(), themeId);
	}

	protected void onStop() {
		super.onStop();
		LifecycleHelper.onStop(this);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 builds the about dialog; any other id goes to the default handling.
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

		// Looked up after both menus are inflated. If a load is already under way, the spinner
		// appears at once.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			showProgress();
		}
        return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Refresh always reports the item as handled, even when webView is null.
		case R.id.refresh:
			handled = true;
			if (webView != null) {
				webView.reload();
			}
			break;
        default:
            // Other items go to ActionBarUtils first and reach the default handler only if it
            // declines.
            handled = ActionBarUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
            break;
        }
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Called by name through reflection, so a WebView without a public onPause is skipped
		// quietly.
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
	 * Looks up a public no-argument WebView method by name and calls it. A missing, inaccessible
	 * or throwing method is ignored, so callers get no sign of failure.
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
            // Grants twice the estimated size; an estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Grants the origin access without remembering it, because retain is false. When
                // the flag is off, the callback is never invoked.
                callback.invoke(origin, true, false);
            }
        }
    }

	private final class PageViewClient extends WebViewClient {
	/**
	 * The last URL handled here, starting empty; an about:blank navigation reloads it.
	 */
	String lastUrl = "";

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            showProgress();
        }

        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            hideProgress();
            // Flushes cookies to storage when each page finishes loading.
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
         * Returning true means the WebView must not load the URL itself. The checks run in order:
         * intent URLs through IntentUtils, then the tel, mailto, geo, market and vnd.youtube
         * schemes through Intents, and finally the openExternally or in-place loading rules.
         */
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            boolean override = false;

            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                String scheme = null;
                if (uri != null) {
                    scheme = uri.getScheme();
                }
                // Counts as handled only when the URL is an intent URL and IntentUtils manages to
                // start it.
                override = (IntentUtils.isIntentUrl(url) && IntentUtils.startIntentUrl(Website223372.this, url));
                if (!override && scheme != null) {
                    if (scheme.equals("tel")) {

                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse(url));
                            startActivity(sendIntent);
                            override = true;
                            lastUrl = url;
                        } catch (Exception caught) {

                            // If no dialer starts, a toast is shown and the URL is still consumed,
                            // with lastUrl left unchanged.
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
                            // When no app takes the link, it is loaded in the WebView instead.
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
                // With openExternally set every URL is consumed. Non-asset URLs go to the browser,
                // and asset URLs or ones the browser cannot open load in the WebView.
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
                    // The webkit asset URL returns false so the WebView loads it on its own.
                    // about:blank is replaced by a reload of lastUrl, and any other URL loads here
                    // and becomes lastUrl.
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
