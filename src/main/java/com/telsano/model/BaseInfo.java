/*
 * Base for the recognition result models. Each subclass builds its toString by joining
 * "name:value" pieces from these static helpers, each optionally ending in CRLF, so nested objects
 * print as multi-line text.
 */
package com.telsano.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseInfo {

	public static boolean isNotEmpty(String msg) {
		return msg!=null && msg.length() > 0;
	}

	public static boolean isDateSet(Date dt) {
		return dt != null;
	}
	
	public static String appendString(String fieldName,String fieldValue,boolean ln){
		String t="";
		t+= fieldName;
	    t+=":";
	    // Null and empty strings both print as the literal null, so "city:null" does not tell the
	    // two apart.
	    if(isNotEmpty(fieldValue)) { t+= fieldValue; }
	    else{ t+="null"; }

	    if (ln) { t += "\r\n"; }
	    
	    return t;
    }
	
	public static String appendInt(String fieldName,int fieldValue,boolean ln){
		String t="";
		t+= fieldName;
	    t+=":";
		t+= fieldValue;
	    if (ln) { t += "\r\n"; }
	    return t;
    }
	
	public static String appendDate(String fieldName,Date fieldValue, SimpleDateFormat df,boolean ln){
		String t="";
		t+=fieldName;
	    t+=":";
	    if(isDateSet(fieldValue)) { t+=df.format(fieldValue); }
	    else{ t+="null"; }
	    if (ln) { t += "\r\n"; }
	    return t;
    }
	
    /**
     * Unlike the other helpers this is an instance method, and it always breaks the line after the
     * name, so the nested object's lines start below it.
     */
    public String appendObject(String fieldName,BaseInfo fieldValue,boolean ln){
        String t="";
        t+=fieldName;
        t+=":\r\n";
        if(fieldValue!=null) { t+= fieldValue.toString(); }
        else{ t+="null"; }
        if (ln) { t += "\r\n"; }
        return t;
    }


    @Override
    public abstract String toString();
	
}
