/*
 * Stand-in for the ad service's settings, which are not part of this project. Every screen asks
 * for no ad.
 */
package com.mivorio.dev414687.app379902;

final class AdConfig {

	enum AdPosition {
		NONE
	}
}
