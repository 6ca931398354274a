/*
 * Shows one WebView whose first page is a bundled asset named by an intent extra, restored
 * history, or a URL from a string resource. AppWebViewClient keeps the loading flag behind the
 * refresh item's spinner and routes special schemes such as tel, mailto and vnd.youtube to other
 * apps. AppWebChromeClient handles database-quota and geolocation requests. Lifecycle callbacks
 * forward to LifecycleHelper and pause, resume and destroy the WebView and cookie sync alongside
 * the activity. The menu and the client callbacks share loading and refreshItem, so the spinner is
 * correct whichever of them runs first.
 */
package com.mivorio.dev414687.app379902;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

public class Website325451 extends SherlockActivity {
	WebView webView;
	/**
	 * Static, so one helper is shared by all instances of this activity.
	 */
	private static ActionBarUtils.ActionBarHelper themeHelper = new ActionBarUtils.ActionBarHelper();
	/**
	 * Stays null until onCreateOptionsMenu runs; showProgress and hideProgress check for that.
	 */
	private MenuItem refreshItem;
	int themeId = -1;
	private int savedIndex = -1;
	/**
	 * When false, ordinary links load inside the WebView. When true, non-asset links go to
	 * IntentUtils.openUrl.
	 */
	private boolean openExternally = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it so that a
	 * menu created mid-load shows progress at once.
	 */
	private boolean loading = false;
	/**
	 * Controls both the WebView geolocation setting and the grant in AppWebChromeClient.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Feeds four settings at once: built-in controls, zoom support, overview mode and wide
	 * viewport.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website325451);
		// themeId starts at -1, which means not yet chosen, so the lookup runs only when no
		// value has been set.
		if (themeId == -1) themeId = ActionBarUtils.getThemeId(this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarUtils.setupActionBar(ab, false, themeHelper.getThemeStyle(this, "classic"));
			ActionBarUtils.applyTheme(this, ab, themeId);
		}
	    // getInstance() is called later in onResume, onPause and onPageFinished, so the instance
	    // has to be created here first.
	    CookieSyncManager.createInstance(this);
	    webView = (WebView)findViewById(R.id.webView1);
    	webView.setWebChromeClient(new AppWebChromeClient());
	    if (geolocationEnabled)
	    	webView.getSettings().setGeolocationEnabled(true);
	    webView.setWebViewClient(new AppWebViewClient());
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.getSettings().setLightTouchEnabled(true);
	    webView.getSettings().setDatabaseEnabled(true);
	    // Web databases live under this package's private data directory.
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
	    webView.getSettings().setDomStorageEnabled(true);
	    // setPluginState and its enum appear in API 8, one level above ECLAIR_MR1.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
	    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
	    webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download opens in whatever app accepts its URL and MIME type. When none does, it falls
		// back to IntentUtils.openUrl with the URL alone.
		webView.setDownloadListener(new DownloadListener() {
			@Override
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
		String navPage = "";
		Intent intent = getIntent();
		if (intent != null)
			navPage = intent.getStringExtra("com.mivorio.dev414687.app379902.NAVIGATION_PAGE");
		if ((savedInstanceState == null) && (navPage != null) && (!navPage.equals("")))
			webView.loadUrl("file:///android_asset/Website325451" + navPage);
		else if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
			webView.loadUrl(getString(R.string.Website325451_webview_content));

    	LinearLayout contentView = (LinearLayout)findViewById(R.id.contentLayout);
   		// Passes the content layout to LifecycleHelper with AdPosition.NONE.
   		LifecycleHelper.onCreate(this, contentView, AdConfig.AdPosition.NONE);
		StartupHelper.init(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView history goes into outState beside the activity's own state.
		webView.saveState(outState);
	}
    
    /**
     * Puts the indeterminate progress layout in place of the refresh icon. hideProgress clears the
     * action view to bring the icon back.
     */
    protected final void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
    
    protected final void hideProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through WebView history first. Only with no history left does the key reach
	    // the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);  
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		// Reapplies the theme on each start, using the themeId chosen in onCreate.
		ActionBarUtils.updateTheme(getSupportActionBar(), themeId);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.onStop(this);
	}
	
    /**
     * Id 0 produces the About dialog; any other id goes to the framework default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    
	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	    // Both menus are inflated into one Menu: the WebView items, including refresh, then the
	    // default items.
	    inflater.inflate(R.menu.default_options_menu, menu);
		// If a page started loading before the menu existed, the spinner appears here immediately.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading)
			showProgress();
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh is consumed here. Other items try ActionBarUtils.handleOptionsItem before
		// falling back to the superclass.
		boolean result = true;
	    switch (item.getItemId()) {
	    case R.id.refresh:
		if (webView != null)
		    webView.reload();
		break;
	    default:
		if (!ActionBarUtils.handleOptionsItem(this, item)) {
			result = super.onOptionsItemSelected(item);
		}
	    }
	    return result;
	}
	
	@Override
	protected void onPause() {
		// LifecycleHelper runs before super.onPause, and the WebView and cookie sync are paused
		// after it. onResume uses the reverse order.
		LifecycleHelper.onPause(this);
		super.onPause();
		// The method is resolved by name at runtime. If the WebView lacks it, the exception is
		// swallowed and nothing is paused.
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
	}
	
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		// The WebView is destroyed before super.onDestroy. The field keeps the destroyed instance,
		// so nothing may use it afterwards.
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

	// Calls a no-argument WebView method by reflection, ignoring failures
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	private final class AppWebViewClient extends WebViewClient {
		/**
		 * Remembers the last URL loaded or handed off here, so that an about:blank navigation
		 * reloads it. It starts empty.
		 */
		String lastUrl = "";

		@Override
	    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Flags the load and shows the spinner. onPageFinished clears both and flushes
			// cookies.
			loading = true;
    		showProgress();
	    }

		@Override
	    public final void onLoadResource(WebView view, String url) {
	    }

		@Override
	    public final void onPageFinished(WebView view, String url) {
	    	loading = false;
	    	hideProgress();
	    	CookieSyncManager.getInstance().sync();
	    }

		@Override
	    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    }

		@Override
	    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	    	return super.shouldInterceptRequest(view, url);
	    }

		/**
		 * Returning true means the URL was dealt with here, either externally or by an explicit
		 * view.loadUrl. Returning false lets the WebView load it itself.
		 */
		@Override
	    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
	    	// A null or empty URL bypasses the scheme checks.
	    	if ((url != null) && (!url.equals(""))) {
	    		Uri uri = Uri.parse(url);
	    		String scheme = null;
	    		if (uri != null)
	    			scheme = uri.getScheme();
	    		// Try to get the intent to process this Uri
	    		if (IntentUtils.isIntentUrl(url)) {
	    			// When startIntentUrl returns false, the URL continues into the scheme checks.
	    			if (IntentUtils.startIntentUrl(Website325451.this,url)) {
	    				return true;
	    			}
	    		}
	    		if (scheme != null) {
	    			// A tel: link opens the dialer without dialing. On failure a toast is shown,
	    			// and the URL is consumed either way.
	    			if (scheme.equals("tel")) {
	    				try {
	    					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	    					startActivity(intent); 
	    					lastUrl = url;
	    					return true;
	    				} catch (Exception e2) {
	    					Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
	    					return true;
	    				}
	    			} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
	    				// mailto, geo and market links go to ACTION_VIEW. With no handler, the
	    				// WebView loads them itself.
	    				try {
	    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					startActivity(intent); 
	    					lastUrl = url;
	    					return true;
	    				} catch (Exception e2) {
	    					view.loadUrl(url);
	    					lastUrl = url;
	    					return true;
	    				}
	    			} else if (scheme.equals("vnd.youtube")) {
	    				// vnd.youtube links are tried externally first, then loaded in the view.
	    				try {
	    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					startActivity(intent); 
	    					lastUrl = url;
	    					return true;
	    				} catch (Exception e2) {
	    					view.loadUrl(url);
	    					lastUrl = url;
	    					return true;
	    				}
	    			}
	    		}
	    	}
	        // Asset URLs stay in the view. Others go to IntentUtils.openUrl, with loadUrl as the
	        // fallback on ActivityNotFoundException or any other exception. This branch always
	        // returns true.
	        if (openExternally) {
	        	try {
	        		if (!URLUtil.isAssetUrl(url)) {
	        			try {
	        				IntentUtils.openUrl(view.getContext(), url);
	        				lastUrl = url;
	        			} catch (ActivityNotFoundException e) {
	        				view.loadUrl(url);
	        				lastUrl = url;
	        			}
	        			result = true;
	        		} else {
	        			view.loadUrl(url);
	        			lastUrl = url;
	        			result = true;
	        		}
	        	} catch (Exception e) {
	        		view.loadUrl(url);
	    			lastUrl = url;
	        		result = true;
				}
	        } else {
				// The webkit asset directory URL returns false, so the WebView handles it.
				// about:blank reloads lastUrl; for example, after page Y it reloads Y. Any other
				// URL is loaded explicitly and recorded.
				if (!url.equals("file:///android_asset/webkit/")) {
					if (!url.equals("about:blank")) {
						view.loadUrl(url);
						lastUrl = url;
					} else
						view.loadUrl(lastUrl);
					result = true;
				}
	        }
			return result;
	    }
	}
	
	private final class AppWebChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size, so a 3 MB estimate becomes a 6 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        	// When enabled, the origin is allowed without retaining the decision, so the request
        	// recurs on later visits.
        	if (geolocationEnabled)
        		callback.invoke(origin, true, false);
        }
    }
}
