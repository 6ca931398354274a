/*
 * Checks the launcher screen's links and its page-path guard. The first test reads the intent:
 * links straight from the asset HTML, feeds each one to the screen's WebViewClient and collects
 * the activity each one starts. The second passes a path that climbs out of the asset folder and
 * expects the screen's own start page instead.
 */
package com.mivorio.dev414687.app379902;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startPageLinksReachTheOtherSevenScreens() throws Exception {
        Activity activity = Robolectric.buildActivity(Website223372.class).setup().get();
        // Links must resolve to activities the app registers, or the start throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView webView = FormsTest.webView(activity);
        InputStream page = activity.getAssets().open("Website223372/index.html");
        // The \A delimiter matches only at the start of the input, so next returns the whole file
        // as one token.
        String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        Matcher link = Pattern.compile("href=\"(intent:[^\"]+)\"").matcher(html);
        List<String> reached = new ArrayList<>();
        while (link.find()) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
            // Each link must start an activity; the list keeps the links in page order.
            reached.add(shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".Website223373", ".Website223375", ".Website223376",
                ".Website223377", ".Website226167", ".Website226168", ".Website325451"), reached);
    }

    @Test
    public void pageOutsideTheAssetFolderIsRefused() {
        for (Class<? extends Activity> screen : Arrays.asList(Website223372.class, Website223373.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra(FormsTest.NAVIGATION_PAGE, "/../Website223375/index.html");
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            assertEquals("file:///android_asset/" + screen.getSimpleName() + "/index.html",
                    FormsTest.shadowWeb(activity).getLastLoadedUrl());
        }
    }
}
