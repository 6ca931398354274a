/*
 * Shows one WebView screen that opens a bundled asset page named by an intent extra, restores
 * saved history, or loads a default URL from a string resource. onCreate sets up the view with a
 * chrome client, a page client and a download listener. The page client's onPageStarted and
 * onPageFinished set the shared loading flag and swap the refresh item's progress view, and
 * onCreateOptionsMenu reads that flag too because the menu can be built after a load has begun.
 * Link clicks pass through shouldOverrideUrlLoading, which sends intent, tel, mailto, geo, market
 * and vnd.youtube URLs to other apps and loads the rest in the same view.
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website223375 extends
		com.actionbarsherlock.app.SherlockActivity {
	
	WebView webView;
	
	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ActionBarUtils.getThemeId
	 * and onStart passes it to updateTheme.
	 */
	int themeId = -1;
	private int pendingIndex = -1;
	/**
	 * When true, shouldOverrideUrlLoading sends URLs it has not otherwise handled, except asset
	 * URLs, to IntentUtils.openUrl instead of loading them here.
	 */
	private boolean openExternally = false;
	/**
	 * True between onPageStarted and onPageFinished, so a menu created mid-load still shows the
	 * progress view.
	 */
	private boolean loading = false;
	/**
	 * Drives both the WebView geolocation setting in onCreate and whether ChromeClient answers
	 * permission prompts.
	 */
	private boolean geolocationEnabled=false; 
	/**
	 * One flag sets all four zoom and viewport settings in onCreate.
	 */
	private boolean zoomEnabled=true;
	
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why both progress helpers check it
	 * first.
	 */
	private MenuItem refreshItem;

	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static ActionBarUtils.ActionBarHelper themeHelper = new ActionBarUtils.ActionBarHelper();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website223375);
		
		if(themeId == -1) {
			themeId = ActionBarUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			ActionBarUtils.setupActionBar(actionBar, false, themeHelper.getThemeStyle(this,"classic"));
			
			ActionBarUtils.applyTheme(this,actionBar, themeId);
			
		}
	
		// The cookie manager is created before getInstance is called in onPause, onResume and
		// onPageFinished.
		CookieSyncManager.createInstance( this );
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		// Set WebView Client
		webView.setWebViewClient(new WebPageClient());
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Puts web databases in the app's private data directory, e.g.
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" +
		         getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// The plugin setting is applied only above API level 7, since WebSettings.PluginState
		// first appeared in API level 8.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// The WebView does not save downloads itself. Each one is offered to another app as an
		// ACTION_VIEW intent with the server's MIME type, and if no app accepts it, the URL goes
		// to IntentUtils.openUrl.
		webView.setDownloadListener(new DownloadListener() {

		    @Override
		    public void onDownloadStart(String url, String userAgent,
		                                String contentDisposition, String mimetype,
		                                long contentLength) {

		    	Intent i = new Intent( Intent.ACTION_VIEW );
		    	i.setDataAndType( Uri.parse( url ), mimetype );
		    	try {
		    	 startActivity( i );
		        }
		        catch ( ActivityNotFoundException e ) {
		        	IntentUtils.openUrl(webView.getContext(), url);
		        }
		    }
		});
		
		// page is still empty without a launching intent, and getStringExtra gives null when the
		// extra is missing; both cases reach the default branch below.
		String page = "";
		Intent i = getIntent();
		if(i != null) {
			page = i.getStringExtra("com.mivorio.dev414687.app379902.NAVIGATION_PAGE");
		}
		if(savedInstanceState == null && page != null && !page.equals("")) {
			String pageUrl = "file:///android_asset/Website223375" + page;
			webView.loadUrl(pageUrl);
		} else if(savedInstanceState != null) {
			// Restores the history saved by onSaveInstanceState, in place of any page extra.
			webView.restoreState( savedInstanceState );
		} else {
			webView.loadUrl(getString(R.string.Website223375_webview_content));
		}
		
		// Called once the WebView is ready, with contentLayout as the container and
		// AdPosition.NONE.
		LifecycleHelper.onCreate( this, (LinearLayout)findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE);
		StartupHelper.init( this );
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// Stores the WebView back/forward list so onCreate can restore it when the activity is
		// recreated.
		webView.saveState( outState );
	}

	/**
	 * Should be called to show webview loading progress.
	 */
	protected final void showProgress() {
		// Before the menu exists this does nothing; onCreateOptionsMenu catches up from the
		// loading flag.
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	/**
	 * Should be called to dismiss any webview loading progress.
	 */
	protected final void hideProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean handled = false;
		
		// Back first steps through WebView history, and only the first page lets the key reach the
		// activity.
		if( keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() ) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown( keyCode, event );
		}
		
		return handled;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart( this );
		//auto update theme if changed
		ActionBarUtils.updateTheme(getSupportActionBar(), themeId);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LifecycleHelper.onStop( this );
	}
	
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog;
		
		switch(id) {
		// Id 0 builds the about dialog; other ids go to the framework.
		case 0:
			dialog = AboutDialog.createAboutDialog( this );
			break;
			
		default:
			dialog = super.onCreateDialog( id );
			break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog( id, dialog );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.webview_options_menu, menu );
		inflater.inflate( R.menu.default_options_menu, menu );
		// Looked up after both menus are inflated; the refresh id is expected to come from one of
		// them.
		refreshItem = menu.findItem(R.id.refresh);
		if(loading) {
			showProgress();
		}
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = false;
		
		switch( item.getItemId() ) {
		
		case R.id.refresh:
			if(webView != null) {
				// Reloading fires onPageStarted, which shows the progress view.
				webView.reload();
			}
			handled = true;
			break;
			
		default:
			// ActionBarUtils gets first chance at other items; the superclass sees an item only
			// when that returns false.
			if(!ActionBarUtils.handleOptionsItem(this, item)) {
				
				handled = super.onOptionsItemSelected( item );
			} else {
				handled = true;
			}
			break;
		}
		
		return handled;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// LifecycleHelper is told before super.onPause, but in onResume only after the WebView
		// resumes.
		LifecycleHelper.onPause( this );
		
		super.onPause();
		// Paused by reflection, so a WebView without a public onPause is skipped rather than
		// failing.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy( this );
		// Destroyed before super.onDestroy; webView must not be used afterwards.
		webView.destroy();
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		LifecycleHelper.onResume( this );
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed( this );
		super.onBackPressed();
	}

	/**
	 * Finds a public no-argument WebView method by name and calls it on webView. Lookup, access
	 * and invocation failures are all swallowed, so the caller cannot tell whether it ran.
	 */
	private void invokeWebViewMethod(String methodName) {
		if(webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch(NoSuchMethodException e) {
			} catch(IllegalAccessException e) {
			} catch(InvocationTargetException e) {
			}
		}
	}

	private final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) 
			{
				// Each overflow grants twice the estimated size, e.g. an estimate of 5 MB allows
				// 10 MB.
				quotaUpdater.updateQuota(estimatedSize * 2);
		     }

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) 
		{
			// When enabled, the origin gets access with retain set to false, so the grant is not
			// remembered.
			if(geolocationEnabled) {
			    callback.invoke(origin, true, false);
			}
		}
		
	}
			
	private final class WebPageClient extends WebViewClient {
		
		/**
		 * The last URL this client routed or loaded; the about:blank branch loads it again.
		 */
		String lastUrl="";
		
        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
        	loading = true;
        	showProgress();
        }
        
        @Override
        public void onPageFinished( WebView view, String url ) {
        	loading = false;
        	hideProgress();
        	// Writes cookies to storage after every finished page.
        	CookieSyncManager.getInstance().sync();
        }

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {
        	// Returning true means this method dealt with the URL, even when it called loadUrl
        	// itself; false lets the WebView load it.
        	boolean handled = false;
        	
        	if(url != null && !url.equals("")) {
	        	Uri u = Uri.parse(url);
	        	String scheme = null;
	        	if(u != null) {
	        		scheme = u.getScheme();
	        	}
	        	
				// Intent URLs are tried first; if startIntentUrl returns false, the scheme checks
				// continue.
				if(IntentUtils.isIntentUrl(url) && IntentUtils.startIntentUrl(Website223375.this, url)) {
					handled = true;
				} else if(scheme != null) {
	        		// tel opens the dialer with the number filled in. On failure a toast appears
	        		// and the URL is consumed, not loaded.
	        		if(scheme.equals("tel")) {
	    				try {
	    					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	    					startActivity(callIntent);
	    					handled = true;
	    					lastUrl=url;
	    				} catch (Exception e) {
	    					Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT)
	    					.show();
	    					handled = true;
	    				}
	        		} else if(scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
	        			try {
	            	        Intent mailIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	            	        startActivity( mailIntent );
	            	        handled = true;
	    					lastUrl=url;
	    				} catch (Exception e) {
	    					view.loadUrl(url);
	    					handled = true;
	    					lastUrl=url;
	    				}
	        		} else if(scheme.equals("vnd.youtube")) {
	        			try{
	            	        Intent videoIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	            	        startActivity( videoIntent );
	    					handled = true;
	    					lastUrl=url;
	    				} catch (Exception e) {
	    					view.loadUrl(url);
	    					handled = true;
	    					lastUrl=url;
	    				}
	        		}
	        	}
        	}
        	
			// Catches every URL the scheme checks left unhandled, including plain http and https
			// links.
			if(!handled) {
				if(openExternally) {
	        		try {
	            		// Asset URLs stay in the WebView. Others go to openUrl and fall back to
	            		// loading in place on any exception.
	            		if(!URLUtil.isAssetUrl(url)) {
	            			try {
	                			IntentUtils.openUrl(view.getContext(), url);
	                			handled = true;
								lastUrl=url;
	            			} catch(ActivityNotFoundException e) {
	            				view.loadUrl(url);
	            				handled = true;
	    						lastUrl=url;
	            			}
	            		} else {
	            			view.loadUrl(url);
	        				handled = true;
	    					lastUrl=url;
	            		}
	        		} catch(Exception e) {
	        			view.loadUrl(url);
	    				handled = true;
	    				lastUrl=url;
	            	}
	        	} else if(url.equals("file:///android_asset/webkit/")) {
	        		handled = false;
	        	} else if(!url.equals("about:blank")) {
	        		view.loadUrl(url); 
	        		handled = true;
					lastUrl=url;
	        	} else {
	        		// about:blank is replaced by reloading lastUrl.
	        		view.loadUrl(lastUrl); 
	        		handled = true;
	        	}
			}
			
        	return handled;
        }
        /**
         * Resource loads and load errors get no extra handling here.
         */
        @Override
        public void onLoadResource( WebView view, String url )
        {
        }

        @Override
        public void onReceivedError( WebView view, int errorCode,
                                     String description, String failingUrl )
        {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                  String url)
        {
              // Requests pass through unchanged.
              return super.shouldInterceptRequest(view, url);
        }
}
}
