/*
 * Stand-in for the analytics service's start-up hook, which is not part of this project. It does
 * nothing.
 */
package com.mivorio.dev414687.app379902;

import android.app.Activity;

final class StartupHelper {

	static void init(Activity activity) {
	}
}
