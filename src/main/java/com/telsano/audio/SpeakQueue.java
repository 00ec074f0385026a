/*
 * Holds SpeakTasks in insertion order, with every method synchronized on the queue. Play order
 * comes from nextItem, which scans tasks in that order and returns the first pending item. A later
 * task therefore plays only after every earlier task has no pending item left.
 */
package com.telsano.audio;

import android.util.Log;

import java.util.ArrayList;

class SpeakQueue {
    private ArrayList<SpeakTask> items = new ArrayList<>();

    synchronized boolean hasPlaying() {
        boolean isPlaying = false;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).hasPlayingItem()) {
                isPlaying = true;
                break;
            }
        }
        return isPlaying;
    }

    synchronized SpeakItem nextItem() {
        SpeakItem nextItem = null;
        for (int i = 0; i < this.items.size(); i++) {
            nextItem = this.items.get(i).findItemByState(0);
            if (nextItem != null) {
                break;
            }
        }
        return nextItem;
    }

    /**
     * Drops expired tasks in place. The i-- keeps the index on the element that shifted into the
     * removed slot.
     */
    synchronized void removeFinished() {
        for (int i = 0; i < this.items.size(); i++) {
            SpeakTask task = this.items.get(i);
            task.updateItems();
            if (task.isExpired()) {
                this.items.remove(i);
                i--;
            }
        }
    }

    /**
     * Must run before removeFinished, as SpeakWorker.tryPlayNext does it; otherwise expired tasks
     * would vanish without their callback firing.
     */
    synchronized void notifyFinished() {
        for (int i = 0; i < this.items.size(); i++) {
            SpeakTask task = this.items.get(i);
            task.updateItems();
            if (task.isExpired() && task.hasCallback && task.allItemsDone()) {
                task.notifyFinished();
                Log.d(getClass().getSimpleName(), task.text + ":notifyRecordsFinish");
            }
        }
    }

    /**
     * Drops every task, pending or playing, without firing its callback. A clip already playing
     * keeps going until its own completion.
     */
    synchronized void clearAll() {
        for (SpeakTask item : this.items) {
            item.hasCallback = false;
        }
        this.items.clear();
    }

    synchronized void add(SpeakTask task) {
        this.items.add(this.items.size(), task);
    }
}
