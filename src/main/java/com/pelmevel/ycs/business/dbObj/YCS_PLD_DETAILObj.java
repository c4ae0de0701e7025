package com.pelmevel.ycs.business.dbObj;

/**
 * Holds one row of the YCS_PLD_DETAIL table.
 */
public class YCS_PLD_DETAILObj {
	
	/**
	 * Every field starts as null, and each setter stores its argument as given, with no check of
	 * length, range or allowed values.
	 */
	private String carrier;
	private String txn;
	private String subTxn;
	private String fieldName;
	private String carrierFieldName;
	/**
	 * fieldLocation, fieldLength and decimalDigits are Integer rather than int, so a null column
	 * stays null here; unboxing one of them into an int throws NullPointerException.
	 */
	private Integer fieldLocation;
	private Integer fieldLength;
	private String fieldType;
	private Integer decimalDigits;
	private String defaultType;
	private String defaultValue;
	/**
	 * requiredFlag, like defaultType, is kept as plain text; this class neither interprets nor
	 * validates the value, so callers must compare the exact string.
	 */
	private String requiredFlag;
	
	/**
	 * @return the carrier
	 */
	public String getCarrier() {
		return carrier;
	}
	/**
	 * @param carrier the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	/**
	 * @param txn the txn to set
	 */
	public void setTxn(String txn) {
		this.txn = txn;
	}
	/**
	 * @param subTxn the subTxn to set
	 */
	public void setSubTxn(String subTxn) {
		this.subTxn = subTxn;
	}
	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * @return the carrierFieldName
	 */
	public String getCarrierFieldName() {
		return carrierFieldName;
	}
	/**
	 * @param carrierFieldName the carrierFieldName to set
	 */
	public void setCarrierFieldName(String carrierFieldName) {
		this.carrierFieldName = carrierFieldName;
	}
	/**
	 * @param fieldLocation the fieldLocation to set
	 */
	public void setFieldLocation(Integer fieldLocation) {
		this.fieldLocation = fieldLocation;
	}
	/**
	 * @param fieldLength the fieldLength to set
	 */
	public void setFieldLength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}
	/**
	 * @return the fieldType
	 */
	public String getFieldType() {
		return fieldType;
	}
	/**
	 * @param fieldType the fieldType to set
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	/**
	 * @return the decimalDigits
	 */
	public Integer getDecimalDigits() {
		return decimalDigits;
	}
	/**
	 * @param decimalDigits the decimalDigits to set
	 */
	public void setDecimalDigits(Integer decimalDigits) {
		this.decimalDigits = decimalDigits;
	}
	/**
	 * @return the defaultType
	 */
	public String getDefaultType() {
		return defaultType;
	}
	/**
	 * @param defaultType the defaultType to set
	 */
	public void setDefaultType(String defaultType) {
		this.defaultType = defaultType;
	}
	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	/**
	 * @return the requiredFlag
	 */
	public String getRequiredFlag() {
		return requiredFlag;
	}
	/**
	 * @param requiredFlag the requiredFlag to set
	 */
	public void setRequiredFlag(String requiredFlag) {
		this.requiredFlag = requiredFlag;
	}

}
