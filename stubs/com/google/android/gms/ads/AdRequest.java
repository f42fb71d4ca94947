// Stand-in for Google's ad SDK, which can't be had here: only the members MainActivity uses.
package com.google.android.gms.ads;

/**
 * A request for one ad; it carries nothing here.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * The request built here carries no keywords, extras or other targeting, unlike the real
		 * SDK's AdRequest.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
