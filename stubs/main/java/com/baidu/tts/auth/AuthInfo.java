// Stand-in for the Baidu TTS SDK (com.baidu.tts.auth): the result of an authorisation check.
package com.baidu.tts.auth;

public class AuthInfo {
    private final boolean offline;
    private final boolean online;

    public AuthInfo(boolean offline, boolean online) {
        this.offline = offline;
        this.online = online;
    }

    public boolean isOfflineSuccess() {
        return offline;
    }

    public boolean isOnlineSuccess() {
        return online;
    }

    public boolean isSuccess() {
        return offline || online;
    }
}
