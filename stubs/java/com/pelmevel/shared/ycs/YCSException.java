package com.pelmevel.shared.ycs;

/**
 * Stand-in for the platform's carrier-server exception (unchecked).
 */
public class YCSException extends RuntimeException {

	public YCSException(Throwable cause) {
		super(cause);
	}
}
