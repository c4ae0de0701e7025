package com.pelmevel.yfc.log;

/**
 * Stand-in for the platform's log category. Debug and verbose lines go to standard error, and only
 * when the system property ycs.log is set to debug or verbose (verbose includes debug).
 */
public class YFCLogCategory {

	private final String name;

	private YFCLogCategory(String name) {
		this.name = name;
	}

	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(name);
	}

	public static YFCLogCategory instance(Class<?> cls) {
		return new YFCLogCategory(cls.getName());
	}

	public boolean isVerboseEnabled() {
		return "verbose".equals(System.getProperty("ycs.log"));
	}

	public boolean isDebugEnabled() {
		return isVerboseEnabled() || "debug".equals(System.getProperty("ycs.log"));
	}

	public void debug(Object message) {
		if (isDebugEnabled())
			System.err.println("DEBUG " + name + ": " + message);
	}

	public void sqldebug(Object message) {
		debug(message);
	}

	public void verbose(Object message) {
		if (isVerboseEnabled())
			System.err.println("VERBOSE " + name + ": " + message);
	}
}
