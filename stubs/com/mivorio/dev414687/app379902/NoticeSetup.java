/*
 * Stand-in for the analytics notice service, which is not part of this project. It does nothing;
 * the About dialog hides the notice.
 */
package com.mivorio.dev414687.app379902;

final class NoticeSetup {

	static void init() {
	}
}
