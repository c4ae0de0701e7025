package com.pelmevel.interop.japi;

/**
 * Stand-in for the platform's client factory: hands out the one local API that the host set.
 */
public class YIFClientFactory {

	private static final YIFClientFactory INSTANCE = new YIFClientFactory();
	private YIFApi api;

	public static YIFClientFactory getInstance() {
		return INSTANCE;
	}

	public YIFApi getApi() throws YIFClientCreationException {
		if (api == null)
			throw new YIFClientCreationException("No local API has been started");
		return api;
	}

	/** Set by the host that answers the platform APIs. */
	public void setApi(YIFApi api) {
		this.api = api;
	}
}
