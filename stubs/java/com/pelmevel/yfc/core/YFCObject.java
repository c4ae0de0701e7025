package com.pelmevel.yfc.core;

/**
 * Stand-in for the platform's YFCObject: the void and equality checks its objects share.
 */
public class YFCObject {

	/** Null, or a string that is empty or only blanks (the platform keeps a blank field as " "). */
	public static boolean isVoid(Object obj) {
		return obj == null || (obj instanceof String && ((String) obj).trim().isEmpty());
	}

	/** Null-safe equality. */
	public static boolean equals(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}
}
