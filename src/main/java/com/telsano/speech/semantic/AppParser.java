/*
 * Turns an "app" service result into a LaunchAppInfo for a LAUNCH or EXIT operation, looking up
 * matching apps by the spoken name through the AppRegistry singleton. The base parseText must
 * succeed first, because it copies "text" into result.content. After that, result.isOk alone
 * decides the return value.
 */
package com.telsano.speech.semantic;

import com.telsano.model.LaunchAppInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.recognize.net.AppRegistry;

import org.json.JSONObject;

class AppParser extends SemanticParser {
	@Override
	boolean parseText(JSONObject textResult, RecognizeResult result) {
		boolean ok = super.parseText(textResult, result);
		if (ok) {
			try {
				String operation = textResult.getString("operation");
				// The two branches differ only in appCount. A missing "semantic" or "slots" object
				// throws and lands in the catch, while a missing "name" slot gives an empty name
				// that is still looked up.
				if (operation.equals("LAUNCH")) {
					JSONObject semanticResult = textResult.getJSONObject("semantic");
					JSONObject slots = semanticResult.getJSONObject("slots");
					LaunchAppInfo appInfo = new LaunchAppInfo();
					appInfo.appName = getStringOrEmpty(slots, "name");
					appInfo.apps = AppRegistry.getInstance().findApps(appInfo.appName);
					// 0 launches the app, 1 exits it
					appInfo.appCount = 0;
					result.action = 5;
					result.isOk = true;
					result.items.add(appInfo);
				} else if (operation.equals("EXIT")) {
					JSONObject semanticResult = textResult.getJSONObject("semantic");
					JSONObject slots = semanticResult.getJSONObject("slots");
					LaunchAppInfo appInfo = new LaunchAppInfo();
					appInfo.appName = getStringOrEmpty(slots, "name");
					appInfo.apps = AppRegistry.getInstance().findApps(appInfo.appName);
					appInfo.appCount = 1;
					result.action = 5;
					result.isOk = true;
					result.items.add(appInfo);
				} else {
					result.isOk = false;
				}
			} catch (Exception e) {
				result.isOk = false;
				e.printStackTrace();
			}
			ok = result.isOk;
		}

		return ok;
	}
}
