package com.telsano.playtour;

import android.app.Dialog;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

/** The dialogs the user sees: the update prompt of UpdateManager (layout alert_tts). */
final class ShownDialogs {
    private ShownDialogs() { }

    /** The shown update prompt; with its "don't remind me" row hidden when the user asked for the check. */
    static Dialog updatePrompt(boolean askedByUser) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View row = d.findViewById(R.id.tishi);
            if (d.isShowing() && row != null && (row.getVisibility() == View.INVISIBLE) == askedByUser) {
                return d;
            }
        }
        return null;
    }
}
