/*
 * Static helpers that the web screens call to theme their ActionBarSherlock bar and to answer the
 * default menu. A theme id comes from the manifest or from a style looked up by name. applyTheme
 * or updateTheme pushes that id into the bar's themed context, which is where setupActionBar then
 * reads the background attribute.
 */
package com.mivorio.dev414687.app379902;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up and themes the action bar of the web activities, and handles the items of the default
 * options menu.
 */
final class ActionBarUtils {

	/**
	 * Looks up the app's own styles by name.
	 */
	static class ActionBarHelper {

		/**
		 * Returns the id of the style of this name in the app's package, or 0 when it has none.
		 */
		int getThemeStyle(Context context, String name) {
			return context.getResources().getIdentifier(name, "style", context.getPackageName());
		}
	}

	/**
	 * Returns the theme that the manifest gives the application.
	 */
	static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	/**
	 * Shows the home button as up when asked, and gives the bar the background of the style.
	 */
	static void setupActionBar(ActionBar bar, boolean homeAsUp, int style) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
		// Only one attribute is read, so the background sits at index 0 of the array; a style
		// without one gives a null drawable.
		TypedArray a = bar.getThemedContext().obtainStyledAttributes(style,
				new int[] { android.R.attr.background });
		bar.setBackgroundDrawable(a.getDrawable(0));
		// The array is pooled by the resources and must be handed back once the read is done.
		a.recycle();
	}

	/**
	 * Applies the theme to the activity and to the bar's themed context.
	 */
	static void applyTheme(Activity activity, ActionBar bar, int themeId) {
		// The true argument lets the style overwrite attributes that the theme already sets.
		activity.getTheme().applyStyle(themeId, true);
		updateTheme(bar, themeId);
	}

	/**
	 * Applies the theme again to the bar's themed context, for example when the activity starts.
	 */
	static void updateTheme(ActionBar bar, int themeId) {
		bar.getThemedContext().getTheme().applyStyle(themeId, true);
	}

	/**
	 * Handles the default menu's items: About shows dialog 0. Returns false for any other item.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
