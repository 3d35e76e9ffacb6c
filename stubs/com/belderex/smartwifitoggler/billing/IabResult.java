// Stand-in for the Play in-app billing helper: a billing response code (0 is success) and its message.
package com.belderex.smartwifitoggler.billing;

public class IabResult {
	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}

	public int getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return message + " (response " + response + ")";
	}
}
