/*
 * Turns a "map" service ROUTE result into a NaviInfo2 whose start and end strings come from the
 * shared parseLocation helper.
 */
package com.telsano.speech.semantic;

import com.telsano.model.NaviInfo2;
import com.telsano.model.RecognizeResult;

import org.json.JSONObject;

class RouteParser extends SemanticParser {

	@Override
	boolean parseText(JSONObject textResult, RecognizeResult result) {
		boolean ok = super.parseText(textResult, result);
		if (ok) {
			try {
				String operation = textResult.getString("operation");
				if (operation.equals("ROUTE")) {
					JSONObject semanticResult = textResult.getJSONObject("semantic");
					JSONObject slots = semanticResult.getJSONObject("slots");
					// Both locations are required: getJSONObject throws if either slot is absent,
					// so the catch clears isOk. parseLocation can still give null for an unknown
					// type.
					JSONObject start = slots.getJSONObject("startLoc");
					JSONObject end = slots.getJSONObject("endLoc");
					NaviInfo2 naviInfo2 = new NaviInfo2();
					naviInfo2.beginPos = parseLocation(start);
					naviInfo2.endPos = parseLocation(end);
					result.action = 3;
					result.isOk = true;
					result.items.add(naviInfo2);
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
