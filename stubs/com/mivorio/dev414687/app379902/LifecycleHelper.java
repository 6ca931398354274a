/*
 * Stand-in for the ad service's lifecycle hooks, which are not part of this project. Every hook
 * does nothing, so no ad is shown.
 */
package com.mivorio.dev414687.app379902;

import android.app.Activity;
import android.widget.LinearLayout;

final class LifecycleHelper {

	static void onCreate(Activity activity, LinearLayout layout, AdConfig.AdPosition position) {
	}

	static void onStart(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
