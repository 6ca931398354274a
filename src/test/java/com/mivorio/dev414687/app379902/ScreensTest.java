/*
 * Parameterized over all eight screen classes, not only the four forms of FormsTest. One test
 * starts a screen and checks its start page and bar colour. The other records two history entries,
 * saves state the way a recreation does, and checks that a fresh activity built from that state
 * gets the same history back.
 */
package com.mivorio.dev414687.app379902;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Each of the eight screens starts with its themed action bar and loads its start page, and keeps
 * its page history and view state when it is recreated.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Website223372.class }, { Website223373.class }, { Website223375.class },
                { Website223376.class }, { Website223377.class }, { Website226167.class },
                { Website226168.class }, { Website325451.class } });
    }

    private final Class<? extends Activity> screen;

    public ScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Test
    public void startsOnItsStartPageWithTheClassicBar() {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        String name = screen.getSimpleName();
        assertEquals("file:///android_asset/" + name + "/index.html",
                FormsTest.shadowWeb(activity).getLastLoadedUrl());
        // The bar's background is read from private framework fields through reflection, since the
        // bar offers no getter for it; these names must exist in the Android version that
        // Robolectric runs.
        Object container = ReflectionHelpers.getField(activity.getActionBar(), "mContainerView");
        ColorDrawable background = ReflectionHelpers.getField(container, "mBackground");
        assertEquals(0xFF1E5A8C, background.getColor());
    }

    @Test
    public void historyAndViewStateSurviveRecreation() {
        String assets = "file:///android_asset/" + screen.getSimpleName();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(FormsTest.NAVIGATION_PAGE, "/index.html");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        FormsTest.shadowWeb(controller.get()).pushEntryToHistory(assets + "/index.html");
        FormsTest.shadowWeb(controller.get()).pushEntryToHistory(assets + "/second.html");
        Bundle state = new Bundle();
        // The order pause, stop, save, destroy mirrors what the platform does when it recreates an
        // activity.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The key shows that the activity saved its view hierarchy.
        assertTrue(state.containsKey("android:viewHierarchyState"));
        // setup(state) hands the bundle to onCreate and onRestoreInstanceState, as after a real
        // recreation.
        WebView restored = FormsTest.webView(Robolectric.buildActivity(screen, intent).setup(state).get());
        assertEquals(2, restored.copyBackForwardList().getSize());
        // Both entries come back, and the current one is the last page pushed.
        assertEquals(assets + "/second.html", restored.copyBackForwardList().getCurrentItem().getUrl());
    }
}
