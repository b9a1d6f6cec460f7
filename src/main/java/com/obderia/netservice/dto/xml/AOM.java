package com.obderia.netservice.dto.xml;

/**
 * One ADC module entry. Index and count are parsed from message text.
 */
public class AOM{
	// 속성	필수/선택	Type		설명
	// Index	필수		Integer	ADC 모듈의 인덱스
	// name	필수		String		ADC 모듈명
	// Type		필수		String		ADC 모듈 타입	
	// Count	선택		Integer	ADC 모듈의 버튼 개수
	private int index;
	private int count;
	private String name;
	private String type;
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		// Count is optional, but a null or non-numeric value here throws NumberFormatException. If
		// never set, count stays 0.
		this.count = Integer.parseInt(count);
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(String index) {
		this.index = Integer.parseInt(index);
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}	
}
