/*
 * Holds shared string values for the adaptor: transaction names, XML request and response element
 * and attribute names, API names, table names, and pieces for building file names. The fields are
 * static but not final, so each is set once when the class initializes, in declaration order, and
 * derived values copy whatever their sources held at that moment.
 */
package com.pelmevel.ycs.business.adaptor.util;

/**
 * This class holds all the constants used by PitneyBowesAdaptor.
 */
public class PitneyBowesAdaptorConstants {

	public static String ADAPTER_KEY = "PitneyBowesAdaptor";
	public static String IMAGE_TYPE = "jpg";
	/**
	 * Derived at class initialization, so it reads ".jpg"; reassigning IMAGE_TYPE later leaves
	 * this value unchanged.
	 */
	public static String IMAGE_EXTENSION = "." + IMAGE_TYPE;
	public static String SHIP_TRANSACTION = "Ship";
	public static String VOID_TRANSACTION = "Void";
	public static String PRINT_TRANSACTION = "Print";
	public static String TRACK_TRANSACTION = "Track";
	public static String RATE_TRANSACTION = "Rate";
	public static String RATE_SHOP_TRANSACTION = "RateShop";
	/**
	 * Its value is "List", which differs from the wording of the constant's name.
	 */
	public static String END_OF_DAY_ACTION_TRANSACTION = "List";
	public static String REPLY_SUB_TRANSACTION = "Reply";

	// End of day constants.
	public static String END_OF_DAY_ACTION = "EndOfDayAction";
	public static String END_OF_DAY_LIST = "EndOfDayList";

	public static String SHIP_REQUEST_ELEMENT = "PierbridgeShipRequest";
	public static String SHIP_RESPONSE_ELEMENT = "ShipCarton";
	public static String VOID_REQUEST_ELEMENT = "PierbridgeVoidRequest";
	public static String VOID_RESPONSE_ELEMENT = "DeletePackage";
	public static String PRINT_REQUEST_ELEMENT = "PierbridgePrintRequest";
	/**
	 * Holds the same text as PRINT_TRANSACTION.
	 */
	public static String PRINT_RESPONSE_ELEMENT = "Print";
	public static String TRACK_REQUEST_ELEMENT = "PierbridgeTrackRequest";
	public static String TRACK_RESPONSE_ELEMENT = "TrackStatuses";
	public static String PACKAGE_LEVEL_DETAIL_ELEMENT = "PackageLevelDetail";
	public static String TRACK_ELEMENT = "Track";
	public static String TRACK_STATUS_ELEMENT = "TrackStatus";
	public static String CONNECTION_PARAMETERS_ELEMENT = "ConnectionParameters";
	public static String PIERBRIDGE_PARAMS = "PierbridgeParams";

	public static String ATTR_TRACKING_NUMBER = "TrackingNumber";
	public static String ATTR_NET_CHARGE = "NetCharge";
	public static String ATTR_WEIGHT = "BilledWeight";
	public static String ATTR_SHIPMENT_ID = "PierbridgeShipmentID";

	public static String PACKAGE_TYPE = "Customer Package";
	public static String RATE_GROUP = "RateGroup";
	public static String DESCRIPTION_STR = "Rate/Carrier/ID";

	// APIs
	public static String GET_SHIPMENT_CONTAINER_LIST_API = "getShipmentContainerList";
	public static String GET_SHIPMENT_CONTAINER_DETAILS_API = "getShipmentContainerDetails";
	public static String GET_SHIPMENT_LIST_API = "getShipmentList";
	public static String GET_PROPERTY_API = "getProperty";
	public static String GET_TRACKING_AND_PRINT_API = "getTrackingNoAndPrintLabel";
	public static String GET_ORGANIZATION_HIERARCHY_API = "getOrganizationHierarchy";
	public static String GET_NODE_SCAC_ACCOUNT_LIST_API = "getNodeSCACAccountList";
	public static String GET_PRINTER_API = "getPrinter";
	
	// YCS Tables.
	public static String SHIPPING_LABEL = "PBShippingLabel";
	/**
	 * PitneyBowesAdaptorDBUtil.executeSQLStatement compares its table name argument to this value
	 * with equals; only a match turns the rows into YCS_PLD_DETAILObj entries, and any other name
	 * yields null.
	 */
	public static String YCS_PLD_DETAIL_TABLE = "YCS_PLD_DETAIL";
	public static String YCS_PLD_USER_DEFAULTS_TABLE = "YCS_PLD_USER_DEFAULTS";
	public static String YCS_GENERAL_CODES_TABLE = "YCS_GENERAL_CODES";
	
	//Misc contants
	public static String DEFAULT_ERROR_CODE = "PB100" ; 
	public static String FILE_SEPERATOR = "_" ; 
	/**
	 * Built from FILE_SEPERATOR, giving "_Request.txt" and, on the next line, "_Reply.txt"; both
	 * must stay below FILE_SEPERATOR, since a static field cannot be read by simple name before
	 * its declaration.
	 */
	public static String SUFFIX_REQUEST = FILE_SEPERATOR+"Request.txt" ; 
	public static String SUFFIX_REPLY = FILE_SEPERATOR+"Reply.txt" ; 
}
