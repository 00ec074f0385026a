/*
 * Phone call target with a name, number, contact choices and aliases. toString shows only name and
 * number, and their empty defaults print as null.
 */
package com.telsano.model;

import com.telsano.recognize.net.AppCatalog;

import java.util.List;

public class PhoneInfo extends BaseInfo  {

	public String name = "";
	public String number = "";

	public List<AppCatalog.ChoiceItem> contacts;
	public String[] aliases;

	@Override
	public String toString() {
		String t = "InfoPhone:\r\n";
		t += appendString("name", name, true);
		t += appendString("number", number, false);
		return t;
    }

}
