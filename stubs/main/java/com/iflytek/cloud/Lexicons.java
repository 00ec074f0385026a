// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): the lexicons uploaded to the "cloud"
// (here kept in the process) by SpeechRecognizer.updateLexicon, read by the understander.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

class Lexicons {
    private static final Map<String, String> lexicons = new HashMap<String, String>();

    static synchronized void put(String name, String content) {
        lexicons.put(name, content);
    }

    static synchronized String get(String name) {
        return lexicons.get(name);
    }
}
