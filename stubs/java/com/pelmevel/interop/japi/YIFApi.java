package com.pelmevel.interop.japi;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Stand-in for the platform's API interface: invokes an API or runs a flow by name.
 */
public interface YIFApi {

	Document invoke(YFSEnvironment env, String apiName, Document input);

	Document executeFlow(YFSEnvironment env, String flowName, Document input);
}
