/*
 * Represents one speak request. buildItems turns it into an ordered list of SpeakItems: an
 * optional prefix clip followed by TTS text, or a single fallback clip when the text cannot be
 * spoken. SpeakQueue later polls the item states and asks isExpired whether the whole task can be
 * dropped, and notifyFinished reports completion to the callback. Ids come from a static counter
 * shared by all tasks.
 */
package com.telsano.audio;

import android.util.Log;

import java.util.ArrayList;

class SpeakTask {
    /**
     * Starts at 1 and only increments, so 0 never names a real task; SpeakWorker returns 0 to
     * signal failure.
     */
    static int nextId = 1;
    private SpeakController.SpeakCallback callback;
    long createdAt;
    /**
     * Cleared by SpeakQueue.clearAll. SpeakQueue.notifyFinished reports only tasks that have this
     * set.
     */
    public boolean hasCallback = false;
    boolean hasResource = false;
    int id = 0;
    ArrayList<SpeakItem> items = new ArrayList<>();
    int resId;
    SpeakSettings settings;
    String text;
    /**
     * Resource tasks keep type 13, which isTipEnabled always allows and which isExpired never
     * expires by setting.
     */
    int type = 13;

    /**
     * Leaves text null, so buildItems always takes the clip path and plays resId directly.
     */
    SpeakTask(int resId, SpeakSettings settings, SpeakController.SpeakCallback callback) {
        this.hasResource = true;
        this.resId = resId;
        this.id = nextId++;
        this.callback = callback;
        if (this.callback != null) {
            this.hasCallback = true;
        }
        this.settings = settings;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * type picks both the tip category and the clip key used when the text cannot be spoken.
     */
    SpeakTask(int type, String text, SpeakSettings settings, SpeakController.SpeakCallback callback) {
        this.type = type;
        this.text = text;
        this.settings = settings;
        this.id = nextId++;
        this.callback = callback;
        if (this.callback != null) {
            this.hasCallback = true;
        }
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Always reports success as true.
     */
    void notifyFinished() {
        if (this.callback != null) {
            this.callback.onFinished(this.id, true);
            Log.d(getClass().getSimpleName(), this.text + ":notifyFinish");
        }
    }

    /**
     * Runs once, because a non-empty item list makes later calls no-ops. canTts is true only while
     * the worker's ttsStatus is 2. The clip path is taken when the type's tts flag is off, TTS is
     * not ready or text is null; otherwise the text is spoken, possibly after a prefix clip.
     */
    void buildItems(boolean canTts) {
        boolean isWarning = false;
        if (this.items.size() == 0) {
            SpeakItem item;
            if (!this.settings.isTipEnabled(this.type) || !canTts || this.text == null) {
                if (this.hasResource) {
                    item = new SpeakItem();
                    item.isTts = false;
                    item.useResource = true;
                    item.type = this.resId;
                    // Clips get a fixed 4000 ms window. After it, SpeakItem.expireIfStale marks
                    // them finished even if no completion arrives.
                    item.durationMs = 4000;
                    // With voice off, the item is created already finished. It is never played,
                    // but the task still completes and fires its callback.
                    if (!this.settings.voiceOpen) {
                        item.state = 2;
                    }
                    this.items.add(item);
                } else {
                    item = new SpeakItem();
                    item.isTts = false;
                    item.durationMs = 4000;
                    // Maps the task type to the id-map key one higher, e.g. type 5 gives key 6.
                    // Type 13 gives key 7, the same key as type 6, and any other type, such as 12,
                    // leaves item.type at 0.
                    switch (this.type) {
                        case 1:
                            item.type = 2;
                            break;
                        case 2:
                            item.type = 3;
                            break;
                        case 3:
                            item.type = 4;
                            break;
                        case 4:
                            item.type = 5;
                            break;
                        case 5:
                            item.type = 6;
                            break;
                        case 6:
                            item.type = 7;
                            break;
                        case 7:
                            item.type = 8;
                            break;
                        case 8:
                            item.type = 9;
                            break;
                        case 9:
                            item.type = 10;
                            break;
                        case 10:
                            item.type = 11;
                            break;
                        case 11:
                            item.type = 12;
                            break;
                        case 13:
                            item.type = 7;
                            break;
                    }
                    switch (this.type) {
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            isWarning = true;
                            break;
                        default:
                            break;
                    }
                    // With warning prefixes off, a warning clip is marked finished at once and
                    // never plays.
                    if (!this.settings.isWarnNeedPrefix() && isWarning) {
                        item.state = 2;
                    }
                    this.items.add(item);
                }
            } else {
                // Warning types 6–9 get a clip with the same key as their fallback (type + 1)
                // before the text. Other types get key 1, and only when prefixOpen is set.
                if (this.settings.isWarnNeedPrefix()) {
                    SpeakItem prefixItem;
                    switch (this.type) {
                        case 6:
                            prefixItem = new SpeakItem();
                            prefixItem.type = 7;
                            prefixItem.isTts = false;
                            prefixItem.durationMs = 4000;
                            this.items.add(prefixItem);
                            break;
                        case 7:
                            prefixItem = new SpeakItem();
                            prefixItem.type = 8;
                            prefixItem.isTts = false;
                            prefixItem.durationMs = 4000;
                            this.items.add(prefixItem);
                            break;
                        case 8:
                            prefixItem = new SpeakItem();
                            prefixItem.type = 9;
                            prefixItem.isTts = false;
                            prefixItem.durationMs = 4000;
                            this.items.add(prefixItem);
                            break;
                        case 9:
                            prefixItem = new SpeakItem();
                            prefixItem.type = 10;
                            prefixItem.isTts = false;
                            prefixItem.durationMs = 4000;
                            this.items.add(prefixItem);
                            break;
                        default:
                            if (this.settings.prefixOpen) {
                                prefixItem = new SpeakItem();
                                prefixItem.type = 1;
                                prefixItem.isTts = false;
                                prefixItem.durationMs = 4000;
                                this.items.add(prefixItem);
                                break;
                            }
                            break;
                    }
                }
                // Text is non-null here. Empty text adds no TTS item, so the task may hold only a
                // prefix clip or nothing at all.
                if (this.text == null || this.text.length() <= 0) {
                    this.text = "";
                } else if (this.type == 11) {
                    if (!this.settings.ttsIsNavi) {
                        item = new SpeakItem();
                        item.text = this.text;
                        item.isTts = true;
                        // Allows an estimated 500 ms per character, e.g. 12 characters give 6000
                        // ms before expireIfStale forces the item finished.
                        item.durationMs = this.text.length() * 500;
                        this.items.add(item);
                    }
                } else {
                    item = new SpeakItem();
                    item.text = this.text;
                    item.isTts = true;
                    item.durationMs = this.text.length() * 500;
                    item.state = 0;
                    this.items.add(item);
                }
            }
        }
    }

    /**
     * Returns the first item in list order with that state, so items play in the order buildItems
     * added them.
     */
    SpeakItem findItemByState(int state) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).state == state) {
                return this.items.get(i);
            }
        }
        return null;
    }

    /**
     * Also true for an empty list.
     */
    public boolean allItemsPending() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).state != 0) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPlayingItem() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).state == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also true for an empty list. It logs each item it checks.
     */
    public boolean allItemsDone() {
        for (int i = 0; i < this.items.size(); i++) {
            Log.d(getClass().getSimpleName(), this.items.get(i).text + ":isFinished?" + this.items.get(i).state);
            if (this.items.get(i).state != 2) {
                return false;
            }
        }
        return true;
    }

    public void updateItems() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).expireIfStale();
        }
    }

    /**
     * Works in two regimes. Once any item has started or finished, the task expires when all items
     * are finished, or when none is playing and more than 30 s have passed since creation. While
     * all items are still pending, it expires after 10 s, at once when voice is off, or when the
     * plain switch for its type is off, e.g. type 10 with bgRunTipOpen false. A task dropped while
     * still pending gets no callback, because SpeakQueue.notifyFinished also requires
     * allItemsDone.
     */
    boolean isExpired() {
        boolean z = false;
        if (!allItemsPending()) {
            boolean allDone = true;
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).state != 2) {
                    allDone = false;
                    break;
                }
            }
            if (!allDone) {
                boolean findPlaying = false;
                for (int i2 = 0; i2 < this.items.size(); i2++) {
                    if (this.items.get(i2).state == 1) {
                        findPlaying = true;
                        break;
                    }
                }
                if (!findPlaying && System.currentTimeMillis() - this.createdAt > 30000) {
                    return true;
                }
            }
            return allDone;
        }
        if (System.currentTimeMillis() - this.createdAt > 10000) {
            z = true;
        } else if (this.settings.voiceOpen) {
            boolean isExpired;
            switch (this.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                    isExpired = !this.settings.connectTipOpen;
                    break;
                case 5:
                    isExpired = !this.settings.tourFinishTipOpen;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    isExpired = !this.settings.warnTipOpen;
                    break;
                case 10:
                    isExpired = !this.settings.bgRunTipOpen;
                    break;
                case 11:
                    isExpired = !this.settings.safeAssistTipOpen;
                    break;
                default:
                    isExpired = false;
                    break;
            }
            z = isExpired;
        } else {
            z = true;
        }
        return z;
    }
}
