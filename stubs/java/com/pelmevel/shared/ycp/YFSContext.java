package com.pelmevel.shared.ycp;

import com.pelmevel.yfs.japi.YFSConnectionHolder;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Stand-in for the platform's context: the environment with its JDBC connection, API templates and
 * transaction objects.
 */
public class YFSContext implements YFSEnvironment, YFSConnectionHolder {

	private final Connection connection;
	private final Map<String, Document> apiTemplates = new HashMap<String, Document>();
	private final Map<String, Object> txnObjects = new HashMap<String, Object>();

	public YFSContext(Connection connection) {
		this.connection = connection;
	}

	public Connection getDBConnection() {
		return connection;
	}

	public void setApiTemplate(String apiName, Document template) {
		apiTemplates.put(apiName, template);
	}

	public void clearApiTemplate(String apiName) {
		apiTemplates.remove(apiName);
	}

	public Object getTxnObject(String name) {
		return txnObjects.get(name);
	}

	public void setTxnObject(String name, Object value) {
		txnObjects.put(name, value);
	}
}
