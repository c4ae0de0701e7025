package com.pelmevel.yfs.japi;

import java.sql.Connection;

/**
 * Stand-in for the platform's holder of the transaction's JDBC connection.
 */
public interface YFSConnectionHolder {

	Connection getDBConnection();
}
