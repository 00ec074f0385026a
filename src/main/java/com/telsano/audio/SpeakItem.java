/*
 * One playable unit, either TTS text or an audio clip.
 */
package com.telsano.audio;

class SpeakItem {
    public boolean isTts = false;
    public long startTime = 0;
    // 0 = pending, 1 = playing, 2 = finished
    public int state = 0;
    public String text = "";
    public int type;
    public boolean useResource = false;
    public long durationMs;

    /**
     * Forces a playing item to finished once durationMs has passed, e.g. started 5000 ms ago with
     * 4000 ms duration.
     */
    public void expireIfStale() {
        if (this.startTime != 0 && this.state == 1 && System.currentTimeMillis() - this.startTime > this.durationMs) {
            this.state = 2;
        }
    }
}
