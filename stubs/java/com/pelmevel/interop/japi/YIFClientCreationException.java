package com.pelmevel.interop.japi;

/**
 * Stand-in for the platform's exception when no API client can be had.
 */
public class YIFClientCreationException extends Exception {

	public YIFClientCreationException(String message) {
		super(message);
	}
}
