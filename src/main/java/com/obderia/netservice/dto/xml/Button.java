package com.obderia.netservice.dto.xml;

/**
 * Index and DevIndex are kept as ints. Line and Type are kept as text exactly as received.
 */
public class Button {
	// <Button>		개수					설명
	// Index		필수					Integer	ADC 버튼의 ID
	// Type			필수					Integer	ADC 버튼의 종류
	// Line			선택					Integer	사용될 라인 인덱스
	// DevIndex		선택					Integer	연관된 장치의 인덱스
	// Name			선택					String		버튼의 이름
	// Value		선택					String		버튼의 설정값
	// StateInfo	선택					String		현재 버튼의 상태
	// Color		선택					String		현재 버튼의 색상
	private int index;
	/**
	 * devIndex is 0 until set, so an absent DevIndex cannot be told apart from a real index 0.
	 */
	private int devIndex;
	private String line;
	private String name;
	private String value;
	private String type;
	private String stateInfo;
	private String color;
	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}
	/**
	 * @return the devIndex
	 */
	public int getDevIndex() {
		return devIndex;
	}
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @return the line
	 */
	public String getLine() {
		return line;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the stateInfo
	 */
	public String getStateInfo() {
		return stateInfo;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}
	/**
	 * @param devIndex the devIndex to set
	 */
	public void setDevIndex(int devIndex) {
		this.devIndex = devIndex;
	}
	public void setDevIndex(String value) {
		// The Integer result is unboxed into the int field. Null or non-numeric text throws
		// NumberFormatException and leaves the old value in place.
		this.devIndex = Integer.valueOf(value);
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	public void setIndex(String value) {
		// Same rule as setDevIndex(String): bad text throws and keeps the previous index.
		this.index = Integer.valueOf(value);
	}
	/**
	 * @param line the line to set
	 */
	public void setLine(String line) {
		this.line = line;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param stateInfo the stateInfo to set
	 */
	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
