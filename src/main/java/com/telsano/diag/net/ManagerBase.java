/*
 * Holds the shared lifecycle state and its getter for the singleton managers.
 */
package com.telsano.diag.net;

public abstract class ManagerBase {
    // 0 = uninited, 1 = initing, 2 = inited, 3 = uniniting
    protected int state = 0;

    public ManagerBase() { }

    public int getState() {
        return state;
    }
}
