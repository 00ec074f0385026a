/*
 * Navigation target with start and end positions plus coordinates and a remark. Only the two
 * positions appear in toString.
 */
package com.telsano.model;

public class NaviInfo2 extends BaseInfo{
	
	public String beginPos = "";
	public String endPos = "";
	
	public Double latitude;
    public Double longitude;
	public String remark="";

	@Override
	public String toString() {
		String t = "NaviInfo:\r\n";
		t += appendString("beginPos", beginPos, true);
		t += appendString("endPos", endPos, false);
		return t;
    }
	
	
}
