/*
 * Holds a requested app name plus candidate apps. toString prints the name, then each app numbered
 * from 0 after a blank line, or null when the list is null or empty.
 */
package com.telsano.model;

import java.util.List;

public class LaunchAppInfo extends BaseInfo {

	public int appCount=0;
	public String appName;
	public List<AppInfo> apps;

	public List<AppInfo> getApps() {
		return apps;
	}

	public boolean hasApps() {
		return this.apps != null && apps.size() > 0;
	}


	@Override
	public String toString() {
		String t = "";
		t = "LanchAppInfo:";
		t+=appendString("appName", appName,false);
		
		if(hasApps()) {
			int i = 0;
			for (AppInfo an : apps) {
				t+="\r\n";
				t+="\r\n";
				t+=i;
				t+="th:";
				t+=an.toString();
				i++;
			}
		}else {
			t+="null";
		}
		return t;
    }

}
