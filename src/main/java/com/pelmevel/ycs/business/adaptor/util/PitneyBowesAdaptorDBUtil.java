package com.pelmevel.ycs.business.adaptor.util;

import com.sterlingcommerce.tools.datavalidator.XmlUtils;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycs.YCSException;
import com.pelmevel.ycs.business.dbObj.YCS_GENERAL_CODESObj;
import com.pelmevel.ycs.business.dbObj.YCS_PLD_DETAILObj;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSConnectionHolder;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This is a DB Utility class.
 * 
 */
public class PitneyBowesAdaptorDBUtil {

	private static YFCLogCategory log = YFCLogCategory.instance(PitneyBowesAdaptorDBUtil.class);

	/**
	 * These fields are overwritten by every query call, so one instance must not run two queries
	 * at the same time.
	 */
	protected Connection con;
	protected Statement statement;
	protected ResultSet resultSet;

	/**
	 * This method executes the SQL passed to it and returns the result as ArrayList
	 * 
	 * @param env
	 *            YFSEnvironment
	 * @param sql
	 * @param tableName
	 *            YCS Table from where the SQL will fetch the data
	 * @return ArrayList
	 * @throws SQLException
	 */
	protected ArrayList executeSQLStatement(YFSEnvironment env, String sql, String tableName) throws SQLException {
		// The connection comes from the environment and is never closed here; only the statement
		// and result set are released.
		con = getDBConnection(env);
		statement = con.createStatement();

		Calendar startTime = Calendar.getInstance();
		try {
			resultSet = statement.executeQuery(sql);
		} catch (SQLException e) {
			// The result set was never assigned on failure, so only the statement is closed before
			// rethrowing.
			statement.close();
			throw e;
		}
		Calendar endTime = Calendar.getInstance();
		// Integer division gives whole seconds, so a 1999 ms query logs 1 and anything under a
		// second logs 0.
		log.sqldebug("Query Execute time:"
				+ ((endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000));

		try {
			// tableName must not be null. Any table other than YCS_PLD_DETAIL gives null, but the
			// result set is still closed.
			if (tableName.equals(PitneyBowesAdaptorConstants.YCS_PLD_DETAIL_TABLE)) {
				return setValueForPLDDetail();
			}
			return null;
		} finally {
			resultSet.close();
			statement.close();
		}
	}

	/**
	 * This methods executes the SQL passed to it and returns the value of one row.
	 * 
	 * @param env
	 *            YFSEnvironment
	 * @param sql
	 * @return YCS_GENERAL_CODESObj
	 * @throws SQLException
	 */
	protected YCS_GENERAL_CODESObj executeSQLStatement(YFSEnvironment env, String sql) throws SQLException {
		con = getDBConnection(env);
		statement = con.createStatement();

		Calendar startTime = Calendar.getInstance();
		try {
			resultSet = statement.executeQuery(sql);
		} catch (SQLException e) {
			statement.close();
			throw e;
		}
		Calendar endTime = Calendar.getInstance();
		log.sqldebug("Query Execute time:"
				+ ((endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000));

		try {
			return setValueForGeneralCodes();
		} finally {
			resultSet.close();
			statement.close();
		}
	}

	/**
	 * Fetch the values from the ResultSet object, set it in YCS_PLD_DETAIL table's objects and returns an ArrayList
	 * 
	 * @return ArrayList
	 * @throws SQLException
	 */
	private ArrayList setValueForPLDDetail() throws SQLException {
		ArrayList<YCS_PLD_DETAILObj> detailObjs = new ArrayList<YCS_PLD_DETAILObj>();
		YCS_PLD_DETAILObj detailObj = null;

		while (resultSet.next()) {
			detailObj = new YCS_PLD_DETAILObj();
			detailObj.setCarrier(resultSet.getString("CARRIER"));
			detailObj.setCarrierFieldName(resultSet.getString("CARRIER_FIELD_NAME"));
			// Numeric columns are read as text and parsed. A null or non-numeric value throws
			// NumberFormatException and discards the whole list.
			detailObj.setDecimalDigits(Integer.parseInt(resultSet.getString("DECIMAL_DIGITS")));
			detailObj.setDefaultType(resultSet.getString("DEFAULT_TYPE"));
			detailObj.setDefaultValue(resultSet.getString("DEFAULT_VALUE"));
			detailObj.setFieldLength(Integer.parseInt(resultSet.getString("FIELD_LENGTH")));
			detailObj.setFieldLocation(Integer.parseInt(resultSet.getString("FIELD_LOCATION")));
			detailObj.setFieldName(resultSet.getString("FIELD_NAME"));
			detailObj.setFieldType(resultSet.getString("FIELD_TYPE"));
			detailObj.setRequiredFlag(resultSet.getString("REQUIRED_FLAG"));
			detailObj.setSubTxn(resultSet.getString("SUB_TXN"));
			detailObj.setTxn(resultSet.getString("TXN"));

			detailObjs.add(detailObj);
		}
		return detailObjs;
	}

	/**
	 * Fetch the values from the first row of the ResultSet object and set them in a YCS_GENERAL_CODESObj object
	 * 
	 * @return YCS_GENERAL_CODESObj
	 * @throws SQLException
	 */
	private YCS_GENERAL_CODESObj setValueForGeneralCodes() throws SQLException {
		YCS_GENERAL_CODESObj codesObj = null;

		// Only the first row is mapped and any further matches are ignored. With no rows the
		// method returns null.
		if (resultSet.next()) {
			codesObj = new YCS_GENERAL_CODESObj();
			codesObj.setCarrier(resultSet.getString("CARRIER"));
			codesObj.setCode(resultSet.getString("CODE"));
			codesObj.setDescription(resultSet.getString("DESCRIPTION"));
			codesObj.setGeneralCodesKey(resultSet.getString("GENERAL_CODES_KEY"));
			codesObj.setValue(resultSet.getString("VALUE"));
		}
		return codesObj;
	}

	/**
	 * Return the JDBC connection object.
	 * 
	 * @param env
	 *            YFSEnvironment
	 * @return Connection
	 */
	protected Connection getDBConnection(YFSEnvironment env) {
		// The environment must also implement YFSConnectionHolder, or this cast throws
		// ClassCastException.
		YFSConnectionHolder yfsConnHolder = (YFSConnectionHolder) env;
		return yfsConnHolder.getDBConnection();
	}
	
	/**
	 * This method read data from database    
	 * 
	 * @param ctx
	 * @param sCarrier
	 * @param sCode
	 * @param sDescription
	 * @param sAdapterKey
	 * @return String 
	 * @throws YCSException
	 * 
	 */
	public String getGeneralCodeValue(YFSContext ctx ,String sCarrier, String sCode, String sDescription, String sAdapterKey) throws YCSException {

		YCS_GENERAL_CODESObj  oGeneralCodes  = new YCS_GENERAL_CODESObj(); 
		
		// Values are quoted by doubling single quotes, e.g. O'Neil becomes O''Neil. A null code or
		// description becomes the text null in the query.
		StringBuffer sql = new StringBuffer("SELECT * FROM YCS_GENERAL_CODES where CODE='" + escapeSql(sCode)
				+ "' and DESCRIPTION='" + escapeSql(sDescription) + "' ");

		// The carrier and adapter-key filters are added only when XmlUtils.isVoid reports the
		// value as not void, so omitting them widens the match.
		if (!XmlUtils.isVoid(sCarrier)) {
			sql.append("AND CARRIER='" + escapeSql(sCarrier) + "' ");
		}

		if (!XmlUtils.isVoid(sAdapterKey))
			sql.append("AND CARRIER_ADAPTER_IMPL_KEY='" + escapeSql(sAdapterKey) + "' "); 

		log.debug("SQL:" + sql);
		System.out.println("SQL:" + sql);
		try {
			oGeneralCodes = executeSQLStatement(ctx, sql.toString());
		} catch (SQLException e) {
			log.debug(e.getMessage() + " " + e.getCause());
			if (log.isVerboseEnabled()) {
				log.verbose(e);
			}
			// Every SQL failure reaches the caller as a YCSException wrapping the original
			// exception.
			throw new YCSException(e);
		}
		
		// Return an empty string when no row matched
		if (oGeneralCodes == null) {
			// Callers cannot tell a missing row from a row whose value is an empty string.
			return "";
		}
		
		// Can be null when the matched row's VALUE column is null.
		return oGeneralCodes.getValue();
	}

	/**
	 * Doubles single quotes so the value can be used inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
