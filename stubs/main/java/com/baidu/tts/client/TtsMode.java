// Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which no registry serves: the engine modes.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
