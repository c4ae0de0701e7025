package com.pelmevel.yfs.japi;

/**
 * Stand-in for the platform's API exception.
 */
public class YFSException extends RuntimeException {

	private final String errorCode;
	private final String errorDescription;

	public YFSException(String errorCode, String errorDescription) {
		super(errorCode + ": " + errorDescription);
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getErrorUniqueId() {
		return Integer.toHexString(System.identityHashCode(this));
	}
}
