/*
 * Turns a "telephone" service CALL result into a PhoneInfo whose number, aliases and contacts all
 * come from AppCatalog lookups on the spoken name, then marks the result as action 2.
 */
package com.telsano.speech.semantic;

import android.util.Log;

import com.telsano.model.PhoneInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.recognize.net.AppCatalog;

import org.json.JSONObject;

class CallParser extends SemanticParser {

	@Override
	boolean parseText(JSONObject textResult, RecognizeResult result) {
		boolean ok = super.parseText(textResult, result);
		if (ok) {
			try {
				String operation = textResult.getString("operation");
				if (operation.equals("CALL")) {
					JSONObject semanticResult = textResult.getJSONObject("semantic");
					JSONObject slots = semanticResult.getJSONObject("slots");
					PhoneInfo phoneInfo = new PhoneInfo();
					phoneInfo.name = getStringOrEmpty(slots, "name");
					// Any exception thrown here, including one from these catalog lookups, lands
					// in the catch, which clears isOk and logs the raw JSON.
					phoneInfo.number = AppCatalog.getInstance().findContact(phoneInfo.name).number;
					phoneInfo.aliases = AppCatalog.getInstance().getAliases(phoneInfo.name);
					phoneInfo.contacts = AppCatalog.getInstance().getContacts(phoneInfo.name);
					result.action = 2;
					result.isOk = true;
					result.items.add(phoneInfo);
				} else {
					result.isOk = false;
				}
			} catch (Exception e) {
				result.isOk = false;
				e.printStackTrace();
				Log.d(getClass().getSimpleName(), textResult.toString());
			}
			ok = result.isOk;
		}

		return ok;
	}
}
