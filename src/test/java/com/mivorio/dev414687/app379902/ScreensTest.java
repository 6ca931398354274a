package com.mivorio.dev414687.app379902;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Each of the eight screens starts with its themed action bar and loads its start page. */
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
        Object container = ReflectionHelpers.getField(activity.getActionBar(), "mContainerView");
        ColorDrawable background = ReflectionHelpers.getField(container, "mBackground");
        assertEquals(0xFF1E5A8C, background.getColor());
    }
}
