package com.obderia.netservice.dto.xml;

/**
 * valueType 2 and valueLen 32 are the defaults when the message does not set them. needValue is 0
 * until set.
 */
public class Type{
	// code ADC 버튼을 식별하기 위한 정수형 코드
	// DisplayName ADC 버튼의 이름
	// ValueType 설정 가능한 값의 종류
	// ValueLen 설정 가능한 값의 길이
	// NeedValue 버튼이 값을 필요로 하는지 여부
	public static final int PROGRAM_KEY_NOTEDITABLE = 0;
	public static final int PROGRAM_KEY_SERVICE = 1;
	public static final int PROGRAM_KEY_SERVICE_WITH_NUM = 2;
		
	private String code;
	private String displayName;
	private int valueType = 2;
	private int valueLen = 32;
	private int needValue;
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @return the needValue
	 */
	public int getNeedValue() {
		return needValue;
	}
	/**
	 * @return the valueLen
	 */
	public int getValueLen() {
		return valueLen;
	}
	/**
	 * @return the valueType
	 */
	public int getValueType() {
		return valueType;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @param needValue the needValue to set
	 */
	public void setNeedValue(String needValue) {
		// needValue is parsed from text: null or non-numeric input throws NumberFormatException.
		// valueType and valueLen take ints, so the caller does the conversion.
		this.needValue = Integer.parseInt(needValue);
	}
	/**
	 * @param valueLen the valueLen to set
	 */
	public void setValueLen(int valueLen) {
		this.valueLen = valueLen;
	}
	/**
	 * @param valueType the valueType to set
	 */
	public void setValueType(int valueType) {
		this.valueType = valueType;
	}
}
