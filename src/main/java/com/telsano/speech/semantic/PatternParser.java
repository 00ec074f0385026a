/*
 * Matches the recognized text against the app's own command patterns and, on the first hit,
 * records that pattern's command id as action 1.
 */
package com.telsano.speech.semantic;

import com.telsano.model.CmdInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.recognize.net.IntentDefinition;

import java.util.List;

import org.json.JSONObject;

class PatternParser extends SemanticParser {
	public List<IntentDefinition> patterns;

	public PatternParser(List<IntentDefinition> patterns) {
		super();
		this.patterns = patterns;
	}

	@Override
	boolean parseText(JSONObject textResult, RecognizeResult result) {
		boolean ok = super.parseText(textResult, result);
		if (ok) {
			CmdInfo cmdInfo = new CmdInfo();
			try {
				// Cleared up front so that a miss, which returns false below, leaves isOk false.
				result.isOk = false;
				IntentDefinition matched = null;
				for (IntentDefinition p : patterns) {
					// matches() needs the whole text to fit the pattern, and list order decides
					// ties: the first match wins.
					if (p.getPattern().matcher(result.content).matches()) {
						matched = p;
						break;
					}
				}
				if (matched == null) {
					return false;
				}
				cmdInfo.cmdId = matched.getCommandId();
				result.action = 1;
				result.isOk = true;
				result.items.add(cmdInfo);
			} catch (Exception e) {
				result.isOk = false;
				e.printStackTrace();
				ok = false;
			}
		}

		return ok;
	}
}
