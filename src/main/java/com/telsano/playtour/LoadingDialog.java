/*
 * Centered loading dialog with a message label that closes itself when its window loses focus. The
 * back key is forwarded to a cancel listener held through a weak reference, so the dialog never
 * keeps that listener alive.
 */
package com.telsano.playtour;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {
    /**
     * If the listener has been collected or was never set, keys get the default Dialog handling.
     */
    private WeakReference<CancelListener> cancelListener;

    public LoadingDialog(Context context, String msg) {
        this(context, R.style.CustomProgressDialog, msg);
    }

    public LoadingDialog(Context context, int theme, String msg) {
        super(context, theme);
        this.setContentView(R.layout.customprogressdialog);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        TextView tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // Stays null when the layout lacks the message TextView, so setMessage then does nothing.
        this.messageView = tv;
        if (tv != null) {
            tv.setText(msg);
        }

    }

    public void setMessage(String msg) {
        if (this.messageView != null) {
            this.messageView.setText(msg);
        }
    }

    public TextView messageView;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any focus loss, such as another window opening on top, dismisses the dialog.
        if (!hasFocus) {
            dismiss();
        }
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = new WeakReference<CancelListener>(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CancelListener listener = cancelListener != null ? cancelListener.get() : null;
        boolean bRet = false;
        if (listener != null) {
            // With a live listener, back calls onCancel2 instead of super.onKeyDown, so the
            // default back handling in this method is skipped.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                listener.onCancel2();
                bRet = false;
            }
            else {
                bRet = super.onKeyDown(keyCode, event);
            }
        }
        else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    public interface CancelListener {
        public void onCancel2();
    }
}
