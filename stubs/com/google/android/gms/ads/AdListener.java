// Stand-in for Google's ad SDK, which can't be had here: only the members MainActivity uses.
package com.google.android.gms.ads;

/**
 * Receives what happens to an AdView's ad.
 */
public abstract class AdListener {

	/** An ad has arrived. */
	public void onAdLoaded() {
	}

	/** The user tapped the ad and leaves the app for it. */
	public void onAdLeftApplication() {
	}
}
