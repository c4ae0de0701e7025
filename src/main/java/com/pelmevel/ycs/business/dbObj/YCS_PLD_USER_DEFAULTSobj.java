package com.pelmevel.ycs.business.dbObj;

/**
 * Holds one row of the YCS_PLD_USER_DEFAULTS table.
 */
public class YCS_PLD_USER_DEFAULTSobj {
	
	/**
	 * Every field stays null until its setter runs. Setters store the value exactly as given, with
	 * no trimming or checks.
	 */
	private String pldUserDefaultsKey;
	private String carrier;
	private String txn;
	private String fieldName;
	private String defaultValue;
	
	/**
	 * @return the pldUserDefaultsKey
	 */
	public String getPldUserDefaultsKey() {
		return pldUserDefaultsKey;
	}
	/**
	 * @param pldUserDefaultsKey the pldUserDefaultsKey to set
	 */
	public void setPldUserDefaultsKey(String pldUserDefaultsKey) {
		this.pldUserDefaultsKey = pldUserDefaultsKey;
	}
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
	 * @return the txn
	 */
	public String getTxn() {
		return txn;
	}
	/**
	 * @param txn the txn to set
	 */
	public void setTxn(String txn) {
		this.txn = txn;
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

}
