/*
 * Turns URLs that a page wants to open into intents for other apps: intent: URLs are parsed into
 * the intent they describe, and other URLs become plain view intents.
 */
package com.mivorio.dev414687.app379902;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Hands URLs from the web activities to other apps.
 */
final class IntentUtils {

	/**
	 * True for a URL with the intent: scheme.
	 */
	static boolean isIntentUrl(String url) {
		// Uri.parse does not throw on bad input, and the scheme compare is case-sensitive, so
		// INTENT: gives false.
		return "intent".equals(Uri.parse(url).getScheme());
	}

	/**
	 * Starts the intent that an intent: URL describes. Returns false when the URL does not parse
	 * or no activity takes the intent.
	 */
	static boolean startIntentUrl(Activity activity, String url) {
		try {
			activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
			return true;
		} catch (URISyntaxException e) {
			return false;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the URL in another app. An ActivityNotFoundException reaches the caller.
	 */
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
