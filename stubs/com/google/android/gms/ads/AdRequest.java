package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request, made by new AdRequest.Builder().build(); it holds
 * nothing.
 */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
