package com.pellevex.util.billing;

/**
 * Stand-in for the outcome of a Google Play billing call made through BillingHelper: a
 * response code, 0 for success and anything else for a failure.
 */
public class BillingResult {
	private final int response;

	public BillingResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
