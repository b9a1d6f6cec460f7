package com.obderia.netservice.dto.xml;

import java.util.ArrayList;

/**
 * All four lists start empty, so the getters return null only after a setter stores null. The
 * getters hand out the live list, so adding to a returned list changes this result.
 */
public class AOMResult {
	// <Opcode>AOMInfo</Opcode>		설명
	// AOM	필수		List(AOM)	ADC 버튼 모듈 정보
	// line	필수		List(Line)	Line 정보
	// Type	필수		List(AOM)	ADC 버튼 타입 정보
	// Module	필수	List(AOM)	ADC 버튼 모듈 정보
	// Charset	필수	String		메시지 문자셋
	// TypeCharset	선택	String		ADC 버튼 문자셋
	private ArrayList aomList = new ArrayList();
	private ArrayList lineList = new ArrayList();
	private ArrayList typeList = new ArrayList();
	private ArrayList moduleList = new ArrayList();
	private String charset;
	private String typeCharset;
	/**
	 * @return the aomList
	 */
	public ArrayList getAomList() {
		return aomList;
	}
	/**
	 * @return the charset
	 */
	public String getCharset() {
		return charset;
	}
	/**
	 * @return the lineList
	 */
	public ArrayList getLineList() {
		return lineList;
	}
	public ArrayList getModuleList() {
		return moduleList;
	}
	/**
	 * @return the typeCharset
	 */
	public String getTypeCharset() {
		return typeCharset;
	}
	/**
	 * @return the typeList
	 */
	public ArrayList getTypeList() {
		return typeList;
	}
	/**
	 * @param aomList the aomList to set
	 */
	public void setAomList(ArrayList aomList) {
		// Stores the caller's list itself, not a copy. Later changes to that list show up here.
		// The same holds for the other list setters.
		this.aomList = aomList;
	}
	/**
	 * @param charset the charset to set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
	/**
	 * @param lineList the lineList to set
	 */
	public void setLineList(ArrayList lineList) {
		this.lineList = lineList;
	}
	public void setModuleList(ArrayList moduleList) {
		this.moduleList = moduleList;
	}
	/**
	 * @param typeCharset the typeCharset to set
	 */
	public void setTypeCharset(String typeCharset) {
		this.typeCharset = typeCharset;
	}
	/**
	 * @param typeList the typeList to set
	 */
	public void setTypeList(ArrayList typeList) {
		this.typeList = typeList;
	}
}
