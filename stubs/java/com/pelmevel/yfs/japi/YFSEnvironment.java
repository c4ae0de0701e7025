package com.pelmevel.yfs.japi;

import org.w3c.dom.Document;

/**
 * Stand-in for the platform's environment handed to every API, condition and adaptor call.
 */
public interface YFSEnvironment {

	void setApiTemplate(String apiName, Document template);

	void clearApiTemplate(String apiName);

	Object getTxnObject(String name);

	void setTxnObject(String name, Object value);
}
