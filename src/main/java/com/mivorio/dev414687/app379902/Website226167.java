/*
 * Shows one web page inside an action-bar activity. onCreate themes the bar, sets up the WebView
 * with JavaScript, storage and zoom settings, and attaches a download listener, a ChromeClient and
 * a UrlClient. It then loads a page named by the intent, a saved bundle or a string resource.
 * UrlClient hands some link schemes to other apps and loads the rest in the same WebView, toggling
 * pageLoading so the refresh item shows progress during a load. The lifecycle callbacks call
 * LifecycleHelper, pause and resume the WebView through reflection, and start or stop cookie
 * syncing.
 */
package com.mivorio.dev414687.app379902;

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

public class Website226167 extends SherlockActivity {
    /**
     * One helper for all instances; onCreate uses it only to fetch the "classic" style for
     * setupActionBar.
     */
    private static final ActionBarUtils.ActionBarHelper themeHelper = new ActionBarUtils.ActionBarHelper();
    /**
     * Assigned only in onCreateOptionsMenu; before that, showProgress and hideProgress see null
     * and skip, and it stays null if no inflated menu holds R.id.refresh.
     */
    private MenuItem refreshItem;

	
	WebView webView;
	/**
	 * ID of theme we have applied.
	 */
	int themeId = -1;
	
	private int pendingIndex = -1;
	
	/**
	 * With false, ordinary links load in this WebView; true would route every non-asset link
	 * through IntentUtils.openUrl.
	 */
	private boolean openExternally = false;
	/**
	 * Set by UrlClient between page start and finish, so a menu built during a load still gets the
	 * progress view.
	 */
	private boolean pageLoading = false;
	/**
	 * Controls both the WebView geolocation setting and the grant in ChromeClient; while false,
	 * prompts receive no answer.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * The same flag feeds all four zoom and viewport settings, so they change together.
	 */
	private boolean zoomEnabled = true;

	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.website226167);
		
		// Starts at -1 on each new instance, so the theme id is fetched here and reused in
		// onStart's updateTheme.
		if (this.themeId == -1) {
			this.themeId = ActionBarUtils.getThemeId(this);
		}
		// Configure custom action bar colours/background
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarUtils.setupActionBar(bar, false, themeHelper.getThemeStyle(this, "classic"));
			
			ActionBarUtils.applyTheme(this, bar, themeId);
		}	
		
		//Manages the cookies
		CookieSyncManager.createInstance(this);

	    // CookieSyncManager.createInstance above must run before getInstance is called in
	    // onPageFinished, onPause and onResume, which would otherwise throw IllegalStateException.
	    webView = (WebView) this.findViewById(R.id.webView1);
		// Clients are attached before the first loadUrl, so that load already reports its start
		// and finish to UrlClient.
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Example: package a.b yields /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// PluginState is only available above ECLAIR_MR1 (API 7), so the call is skipped on older
		// devices.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// A download is offered to any app that views this URL with this MIME type. When
				// none exists, the URL goes to IntentUtils.openUrl instead.
				final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type travels with the URL, so the receiving app is matched on both.
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                	startActivity(intent);
                } 
                catch (ActivityNotFoundException e) {
                	IntentUtils.openUrl(webView.getContext(), url);
                }
			}
		});

		// getStringExtra gives null for a missing extra, which the check below covers.
		String navigationPage = "";
		Intent i = getIntent();
		if (i != null)
			navigationPage = i.getStringExtra("com.mivorio.dev414687.app379902.NAVIGATION_PAGE");
		if (savedInstanceState == null && navigationPage != null && !(navigationPage.equals(""))) {
			String url = "file:///android_asset/Website226167" + navigationPage;
			webView.loadUrl(url);
		}
		else {
			// Restore the state of the WebView using the bundle.
			if (savedInstanceState != null) {
				// A saved bundle wins over a navigation page; with neither, the configured start URL
				// loads.
				webView.restoreState(savedInstanceState);
			}
			else {
				// Load the URL we have configured for this WebView when the state wasn't restored.
				webView.loadUrl(getString(R.string.Website226167_webview_content));
			}
		}
		
		LinearLayout layout   = (LinearLayout) this.findViewById(R.id.contentLayout);
		// Runs once the WebView has its first URL, passing the content layout with
		// AdPosition.NONE; StartupHelper.init comes last.
		LifecycleHelper.onCreate(this, layout, AdConfig.AdPosition.NONE);
		
		StartupHelper.init(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The WebView history goes into the same bundle that onCreate passes to restoreState.
		super.onSaveInstanceState(outState);
		// Save view state.
    	webView.saveState(outState);
	}

	/**
	 * Handles geolocation prompts and database quota requests from pages.
	 */
	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Allows the origin (true) without storing the decision (false), so the page asks
				// again in a later session.
				callback.invoke(origin, true, false);
			}
		}
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
		    long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimate, e.g. 5 MB estimated becomes a 10 MB quota, giving
			// headroom before the next request.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

	}
	
	/**
	 * Replaces the refresh button with an indeterminate progress layout; hideProgress clears the
	 * action view to restore the icon.
	 */
	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideProgress() { 
		if (refreshItem != null) {
			refreshItem.setActionView(null);			
		}
	}
	
	private final class UrlClient extends WebViewClient {
		/**
		 * Last URL loaded or passed to another app; an about:blank request loads it instead. A
		 * failed dial leaves it unchanged.
		 */
		String lastUrl = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	pageLoading = true;
			showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	pageLoading = false;
			hideProgress();
			// Writes in-memory cookies to storage after each page so they outlast the process.
			CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        	
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	
        }

        /**
         * The superclass result lets the WebView load every request normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returning true means this method dealt with the link, by another app or an explicit
         * view.loadUrl; false lets the WebView load it. Order: intent URLs, fixed schemes, the
         * openExternally branch, then the default branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// A null or empty URL bypasses all scheme checks.
        	if (url != null && !url.equals("")) {
	        	final Uri uri = Uri.parse(url);
	        	String scheme = null;
	        	if (uri != null) {
	        		scheme = uri.getScheme();
	        	}
	        	
	        	// Custom schemes are offered to other apps before the fixed scheme checks. If
	        	// startIntentUrl reports false, the URL falls through to the checks below.
	        	if (IntentUtils.isIntentUrl(url)) {
	        		if (IntentUtils.startIntentUrl(Website226167.this, url)) {
	        			return true; // We handled it.
	        		}
	        	}
	        	
	        	// Any scheme besides tel, mailto, geo, market and vnd.youtube, such as https,
	        	// matches no case here and falls through.
	        	if (scheme != null) {
	    			// Monitor phone call intents.
	    			if (scheme.equals("tel")) {
	    				try {
	    					// ACTION_DIAL prefills the dialer but places no call; without a dialer
	    					// a toast appears and the link is consumed.
	    					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	    					startActivity(callIntent);
	    					lastUrl = url;
	    					return true;
	    				}
	    				catch (Exception e2) {
	    					Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
	    					return true;
	    				}
	    			}
	    			else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
	    				try {
	    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					startActivity(intent);

	    					lastUrl = url;
	    					return true;
	    				}
	    				catch (Exception e2) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
	    				}
	    			}
	    			else if (scheme.equals("vnd.youtube")) {
	    				// Try the basic code first.
	    				try {
	    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    					startActivity(intent);

	    					lastUrl = url;
	    					return true;
	    				}
	    				catch (Exception e2) {
							// Then try it in the web view.
							view.loadUrl(url);
							lastUrl = url;
							return true;
	    				}
	    			}
	        	}
        	}
        	
        	// Every path in this block returns true. Asset URLs stay in the WebView; others go to
        	// IntentUtils.openUrl, and any exception from that falls back to loading in the
        	// WebView.
        	if (openExternally) {
    			try {
    				// Don't open assets externally.
        			if (URLUtil.isAssetUrl(url)) {
        				view.loadUrl(url); 
        				lastUrl = url;
        			}
        			else {
	        			try {
		        			IntentUtils.openUrl(view.getContext(), url);
		        			lastUrl = url;
	        			} catch (ActivityNotFoundException e) {
	        				view.loadUrl(url); 
	        				lastUrl = url;
	        			}
        			}
        		} catch (Exception e) {
        			view.loadUrl(url); 
        			lastUrl = url;
        		}
        		return true;
        	}
        	else if (!url.equals("file:///android_asset/webkit/")) {
                if (!url.equals("about:blank")) {
                	view.loadUrl(url); 
                	lastUrl = url;
                } else {
                	view.loadUrl(lastUrl); 
                }
        		return true;
        	}
        	return false;
        }
    }
	
	/**
	 * Back goes through WebView history first and reaches the activity's default handling only
	 * once no history remains.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = false;
	    switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK:
	            if (webView.canGoBack()) {
	            	webView.goBack();
	                ret = true;
	            }
	            break;
	    }
	    if (!ret) {
	        ret = super.onKeyDown(keyCode, event);
	    }

	    return ret;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(Website226167.this);
										
		// Applies the theme resolved in onCreate whenever the activity becomes visible.
		ActionBarUtils.updateTheme(getSupportActionBar(), this.themeId);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LifecycleHelper.onStop(Website226167.this);
	}

	/**
	 * Id 0 gives the About dialog; other ids fall back to the platform.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
			case 0:
				d = AboutDialog.createAboutDialog(this);
				break;
			default:
				d = super.onCreateDialog(id);
				break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate ActionBar items
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // Found after both menus are inflated, so either may supply it. If a load began before the
        // menu existed, its spinner is shown here, since onPageStarted found refreshItem null.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
        	showProgress();
        
        return super.onCreateOptionsMenu(menu);
    }
    
    
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
    	
        final int itemId = item.getItemId();
        switch (itemId) {
        	case R.id.refresh:
        		// The item counts as handled even when webView is null.
        		if (webView != null)
        			webView.reload();
        		handled = true;
        		break;
        	default:
        		// ActionBarUtils gets first refusal; only unhandled items reach the superclass.
        		handled = ActionBarUtils.handleOptionsItem(this, item);
        		if (!handled) {
        			handled = super.onOptionsItemSelected(item);
        		}
        		break;
        }
        return handled;
	}


	@Override
	protected void onPause() {
		// Reverse of onResume: helper first, then super, then the WebView pause and stopSync
		// matching startSync.
		LifecycleHelper.onPause(Website226167.this);
		super.onPause();
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(Website226167.this);
		// Destroyed before super.onDestroy; the WebView is unusable afterwards.
		webView.destroy();
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		LifecycleHelper.onResume(Website226167.this);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(Website226167.this);
		super.onBackPressed();
	}

	/**
	 * Finds a public no-argument WebView method by name and invokes it; lookup or call failures
	 * are caught and ignored, leaving no effect.
	 */
	private void invokeWebViewMethod(String name) {
        if (this.webView != null) {
	        try {
	            Method m = WebView.class.getMethod(name);
	            m.invoke(this.webView);
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
        }
    }
}
