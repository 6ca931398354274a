/*
 * Parameterized Robolectric tests that build one activity per form and drive its WebViewClient,
 * WebChromeClient and download listener by hand instead of loading real pages. Results are read
 * back from Robolectric shadows: last loaded URL, the queue of started activities, toasts, dialogs
 * and counted reload and back calls. Each test calls start first, which fills the controller,
 * activity, webView and client fields that the rest of the test uses; LauncherTest and ScreensTest
 * reuse the static lookups and the extra name.
 */
package com.mivorio.dev414687.app379902;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/**
 * What a screen does, once for each of the four forms that the eight screens come in
 * (223372/223373, 223375/223376, 223377/226167, 226168/325451).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FormsTest {

    /**
     * Name of the extra that carries a page path; the screen appends it to its own asset folder,
     * so /index.html opens assets + /index.html.
     */
    static final String NAVIGATION_PAGE = "com.mivorio.dev414687.app379902.NAVIGATION_PAGE";

    @Parameters(name = "{0}")
    public static List<Object[]> forms() {
        return Arrays.asList(new Object[][] {
                { Website223372.class }, { Website223375.class }, { Website223377.class },
                { Website226168.class } });
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.getWindow().findViewById(R.id.webView1);
    }

    static ShadowWebView shadowWeb(Activity activity) {
        return shadowOf(webView(activity));
    }

    private final Class<? extends Activity> form;
    private final String assets;

    public FormsTest(Class<? extends Activity> form) {
        this.form = form;
        this.assets = "file:///android_asset/" + form.getSimpleName();
    }

    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private WebView webView;
    private WebViewClient client;

    private void start(Intent intent) {
        // setup drives the activity through create, start and resume, so the WebView and its
        // clients exist before they are read.
        controller = Robolectric.buildActivity(form, intent).setup();
        activity = controller.get();
        webView = webView(activity);
        // The client is taken once after setup; tests call its methods directly, so nothing in
        // them waits on a page actually loading.
        client = shadowOf(webView).getWebViewClient();
    }

    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), form));
    }

    /**
     * With checking on, starting an intent that no registered activity resolves throws
     * ActivityNotFoundException, as on a device; this stays on for the rest of the test.
     */
    private static void noAppTakesLinks() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * Each call takes the oldest started intent off the shadow's queue, so calls consume intents
     * in order and give null once none is left.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void navigationPageOpensAPageOfTheAssetFolder() {
        start(new Intent(RuntimeEnvironment.getApplication(), form).putExtra(NAVIGATION_PAGE, "/index.html"));
        assertEquals(assets + "/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksStayInsideAndAboutBlankReloadsTheLastUrl() {
        start();
        // An external https link is claimed and loaded into the same WebView rather than handed to
        // a browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/a"));
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
        // This load bypasses the client and moves the WebView's last URL to the start page, so the
        // check after about:blank shows the client reloading the earlier external link.
        webView.loadUrl(assets + "/index.html");
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
        // The WebView's own asset pages are left to the WebView (false), and none of these links
        // starts another app.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/webkit/"));
        assertNull(next());
    }

    @Test
    public void specialLinksGoToOtherApps() {
        start();
        // tel: links become dial intents with the number unchanged, while mailto: and vnd.youtube:
        // links become view intents.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        for (String url : new String[] { "mailto:a@example.org", "vnd.youtube:abc" }) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // An intent: URL naming a component starts that activity and leaves the start page loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent:#Intent;component=com.mivorio.dev414687.app379902/.Website226168;end"));
        assertEquals(".Website226168", next().getComponent().getShortClassName());
        assertEquals(assets + "/index.html", shadowOf(webView).getLastLoadedUrl());
        String unparsable = "intent:#Intent;X.k=v;end";
        // A URL that Intent.parseUri rejects is still claimed; it starts nothing and is loaded
        // into the WebView instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, unparsable));
        assertNull(next());
        assertEquals(unparsable, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksThatNoAppTakes() {
        start();
        // From here on, every start fails, which exposes the fallbacks: a toast for tel:, and
        // loading the URL itself for the other schemes and for an intent whose component is
        // missing.
        noAppTakesLinks();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(assets + "/index.html", shadowOf(webView).getLastLoadedUrl());
        for (String url : new String[] { "geo:0,0", "vnd.youtube:abc",
                "intent:#Intent;component=org.example/.Missing;end" }) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        }
        assertNull(next());
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseToAViewer() {
        start();
        String url = "https://example.org/file.pdf";
        // The arguments are URL, user agent, content disposition, MIME type and length; the first
        // try is a view intent that carries the MIME type.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        Intent typed = next();
        assertEquals(Intent.ACTION_VIEW, typed.getAction());
        assertEquals("application/pdf", typed.getType());
        assertEquals(url, typed.getDataString());
        noAppTakesLinks();
        ComponentName viewer = new ComponentName("org.example", "org.example.Viewer");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        // The viewer takes https view intents but declares no MIME type, and Android does not
        // match a typed intent to such a filter, so only the second, untyped intent can reach it.
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, https);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        Intent plain = next();
        assertNull(plain.getType());
        assertEquals(url, plain.getDataString());
    }

    /**
     * Counts the progress bars in the tree that are shown, which needs every ancestor to be
     * visible too, so a hidden spinner counts 0.
     */
    private static int progressBars(View view) {
        int count = view instanceof ProgressBar && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += progressBars(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void refreshReloadsAndSpinsWhileAPageLoads() {
        start();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // One spinner while a page loads, and none after it ends.
        client.onPageStarted(webView, assets + "/index.html", null);
        assertEquals(1, progressBars(decor));
        client.onPageFinished(webView, assets + "/index.html");
        assertEquals(0, progressBars(decor));
        // clickMenuItem returns what the activity's item handler returns; refresh must be handled
        // and must reload the WebView once.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backWalksHistoryThenLeavesTheScreen() {
        start();
        // Two entries let the WebView go back, so the first back key is spent on history and the
        // screen stays open.
        shadowOf(webView).pushEntryToHistory(assets + "/index.html");
        shadowOf(webView).pushEntryToHistory(assets + "/second.html");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After that one step back, a full down and up pair sent through dispatchKeyEvent must
        // finish the screen without calling goBack again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutDialogFromTheMenuAndOtherItemsFallThrough() {
        start();
        // An id that is not one of the menu's items is not handled: the click returns false and no
        // dialog appears.
        assertFalse(shadowOf(activity).clickMenuItem(android.R.id.custom));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Web Screens", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", text(dialog, R.id.app_version));
        assertEquals("Developed by Sample Developer", text(dialog, R.id.app_developer));
        assertEquals("Build 4.6.1/334", text(dialog, R.id.build_version));
        assertEquals("Copyright 2016", text(dialog, R.id.copyright));
    }

    @Test
    public void quotaIsDoubledAndGeolocationLeftUnansweredWhileOff() {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // A one-element array lets the anonymous updater store the value, because a local that it
        // writes to must be effectively final.
        final long[] quota = { 0 };
        // The arguments are URL, database name, current quota, estimated size and total quota; the
        // expected answer is twice the estimated size, so 1048576 gives 2097152.
        chrome.onExceededDatabaseQuota("u", "db", 0, 1048576, 0, new WebStorage.QuotaUpdater() {
            public void updateQuota(long newQuota) {
                quota[0] = newQuota;
            }
        });
        assertEquals(2097152, quota[0]);
        // The callback fails the test if the screen answers the prompt during this call; returning
        // without an answer passes.
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) {
                throw new AssertionError("answered while geolocation is off");
            }
        });
    }

    @Test
    public void lifecyclePausesAndResumesTheWebView() {
        start();
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }
}
