package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's unchecked exception, carrying ErrorCode and ErrorDescription.
 * Wrapping another YFCException keeps its attributes.
 */
public class YFCException extends RuntimeException {

	private final Map<String, String> attributes = new HashMap<String, String>();

	public YFCException() {
	}

	public YFCException(String errorCode) {
		setAttribute("ErrorCode", errorCode);
	}

	public YFCException(Throwable cause) {
		super(cause);
		if (cause instanceof YFCException)
			attributes.putAll(((YFCException) cause).attributes);
		else
			setAttribute("ErrorDescription", String.valueOf(cause));
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public String getMessage() {
		return "ErrorCode=" + getAttribute("ErrorCode") + " ErrorDescription=" + getAttribute("ErrorDescription");
	}
}
