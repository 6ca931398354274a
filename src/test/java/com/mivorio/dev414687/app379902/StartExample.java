/*
 * Runs the app the way a home-screen launcher does and prints what the first screen shows; it
 * fails only when there is no launch intent or no page was loaded.
 */
package com.mivorio.dev414687.app379902;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher would: asks the package manager for the package's launch
 * intent and starts that activity. Prints the screen's title and the URL its WebView loaded.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager gives null when no activity declares the main action with the
        // launcher category.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launch intent", launch);
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // The WebView is found by the same shared id that FormsTest uses.
        String url = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Loaded: " + url);
        assertNotNull("the screen loaded no page", url);
    }
}
