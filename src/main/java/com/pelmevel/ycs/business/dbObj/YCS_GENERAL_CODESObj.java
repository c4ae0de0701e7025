package com.pelmevel.ycs.business.dbObj;

/**
 * Holds one row of the YCS_GENERAL_CODES table.
 */
public class YCS_GENERAL_CODESObj {
	
	/**
	 * Every field starts as null and each setter stores its argument as given, null or blank
	 * included; nothing in this class checks a value against the table.
	 */
	private String generalCodesKey;
	private String carrier;
	private String code;
	private String description;
	private String value;
	
	/**
	 * @param generalCodesKey the generalCodesKey to set
	 */
	public void setGeneralCodesKey(String generalCodesKey) {
		this.generalCodesKey = generalCodesKey;
	}
	/**
	 * @param carrier the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
