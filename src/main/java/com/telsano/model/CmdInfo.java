/*
 * Carries a recognized command id and prints it together with the title the speech manager finds
 * for that id, which is empty when nothing matches.
 */
package com.telsano.model;

import com.telsano.recognize.net.SpeechRecognitionManager;

public class CmdInfo extends BaseInfo {

	public int cmdId;

	@Override
	public String toString() {
		String t = "";
		t += "InfoCmd:";
		t += appendInt("cmdId", cmdId,true);
		t += appendString("cmdTitle", SpeechRecognitionManager.getInstance().getCommandText(cmdId), false);
		return t;
    }

}
