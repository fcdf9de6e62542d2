package com.pellevex.util.billing;

/**
 * Stand-in for the outcome of an in-app billing call made through IabHelper: a response code,
 * 0 for success and anything else for a failure.
 */
public class IabResult {
	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
