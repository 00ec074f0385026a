/*
 * Sets up the About screen: it shows the app version, opens the website in a browser, starts an
 * update check from an underlined link, and shows a stored preference value when the version is
 * tapped fast enough. init must run first, because it binds the three text views and creates the
 * UpdateManager that the link's click handler uses. Version taps share a static counter with timer
 * threads that reset it.
 */
package com.telsano.playtour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.diag.net.UpdateManager;

import java.util.Timer;
import java.util.TimerTask;

public class AboutView extends BaseView {
    private TextView versionText;
    private TextView websiteText;
    private TextView updateVersionText;

    private TouchColorListener touchListener = new TouchColorListener();
    /**
     * Counts recent version taps. It is static, so all instances share it, and it is only read or
     * written under the AboutView.class lock because timer threads reset it.
     */
    private static int clickCount = 0;
    UpdateManager updateManager;


    @Override
    public void init(View rootView, Activity activity) {
        super.init(rootView, activity);

        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        websiteText = (TextView) rootView.findViewById(R.id.tv_website);
        updateVersionText = (TextView)rootView.findViewById(R.id.tv_updateVersion);

        updateVersionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        LayoutInflater inflater = activity.getLayoutInflater();
        WindowManager windowManager = activity.getWindowManager();
        updateManager = new UpdateManager(activity, inflater, windowManager);
        updateVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateManager.checkUpdate(true);
            }
        });


        // The touch listener only changes the text color and returns false, so the click listener
        // below still fires on release.
        websiteText.setOnTouchListener(touchListener);
        websiteText.setOnClickListener(new WebsiteClickListener());

        versionText.setText(ToastUtil.getVersionName(activity));
        versionText.setOnClickListener(new VersionClickListener());
    }

    private void handleVersionTap() {

        boolean counting;
        // The check and the increment run in one locked block, so a timer reset cannot happen
        // between them.
        synchronized (AboutView.class) {
            counting = clickCount < 5;
            if (counting) {
                clickCount++;
            }
        }
        // Each of the first five taps starts its own one-shot timer that sets the count to zero
        // 2000 ms later, so the earliest pending timer ends the run. The sixth tap reaches the
        // else branch only if it comes within two seconds of the run's first tap.
        if (counting) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (AboutView.class) {
                        clickCount = 0;
                    }
                    // Cancelling after the task runs ends this Timer's background thread.
                    timer.cancel();
                }
            }, 2000);
        } else {
            // Shows the string stored under this key, or an empty toast if nothing was saved. The
            // count stays at 5 until a pending timer resets it, so further taps before then show
            // the toast again.
            SharedPreferences spf = activity.getSharedPreferences("begeinTime", Context.MODE_PRIVATE);
            String time = spf.getString("begeinTime", "");
            Toast.makeText(activity, time, Toast.LENGTH_SHORT).show();
        }
    }

    class VersionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handleVersionTap();
        }
    }

    class TouchColorListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView view = (TextView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setTextColor(activity.getResources().getColor(R.color.btn_blue_pressed));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    view.setTextColor(activity.getResources().getColor(R.color.btn_blue));
                    break;
            }
            return false;
        }
    }

    class WebsiteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://" + activity.getResources().getString(R.string.MobdWebSiteURL)));
            activity.startActivity(i);
        }
    }
}
