/*
 * Holds one application's display name and package name with accessors, and prints them through
 * the shared field formatter as two lines, the first ending in CRLF.
 */
package com.telsano.model;

public class AppInfo extends BaseInfo{

	public String appName;
	public String packageName;

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		String t = "";
		t+=appendString("appName", appName,true);
		t+=appendString("packageName", packageName, false);
		return t;
    }
	
}
