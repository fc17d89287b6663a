/*
 * Stand-in for OpenIAB's billing result: response 0 is success, any other is a failure.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {
	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
