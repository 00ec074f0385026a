/*
 * Shows and edits navigation preferences that live in the NaviManager singleton: four
 * route-preference toggles, head-up or north-up, 2D or 3D view, auto/day/night display and easy or
 * detailed speech. onCreate binds the views, gives the shared NaviSettingClickListener to every
 * option except the two speech texts (which get their own anonymous listeners), then calls
 * refreshSettings. refreshSettings reads each value from NaviManager into a field and paints the
 * matching selected and unselected styles. Every handled click writes the new value to NaviManager
 * and to the matching field, so the fields mirror the manager while the screen is open. Route
 * toggles depend on each other: enabling highway-preferred clears avoid-fee and avoid-highway, and
 * enabling either of those clears highway-preferred.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.telsano.diag.net.NaviManager;

/**
 * Settings screen whose on-screen selection state is rebuilt from NaviManager in refreshSettings
 * and then kept current by the click handlers.
 */
public class ActivityNaviSetting extends ActivityChildBase {

    /**
     * Route-preference images; each shows a checked or a normal drawable according to the boolean
     * field of the same preference.
     */
    private ImageView jamImage, feeImage, highwayImage, preferredImage;
    private TextView headUpText, northUpText;
    private TextView angle2DText, angle3DText;
    private TextView autoModeText, dayModeText, nightModeText;
    private TextView detailedModeText,easyModeText;
    /**
     * Local copies of the route flags. The toggle handler reads them to decide which way to flip,
     * so they must come from NaviManager (refreshSettings) before any click, otherwise every flag
     * starts as false whatever the manager holds.
     */
    private boolean avoidJam, avoidFee, avoidHighway, highwayPreferred;
    // speech mode: 0 easy, 1 detailed
    private int speechMode;
    // head mode: 0 head up, 1 north up; angle mode: 0 2D, 1 3D; day/night mode: 0 auto, 1 day, 2 night
    public int headMode = 0, angleMode = 0,dayNightMode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_navi_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.OBD_protocol_navi_setting);
        setupToolbar(toolbar);

        jamImage = (ImageView) findViewById(R.id.iv_jam);
        feeImage = (ImageView) findViewById(R.id.iv_fee);
        highwayImage = (ImageView) findViewById(R.id.iv_hway);
        preferredImage = (ImageView) findViewById(R.id.iv_preferred);

        // One listener instance serves eleven views and tells them apart by view id in its switch.
        NaviSettingClickListener listener = new NaviSettingClickListener();
        jamImage.setOnClickListener(listener);
        feeImage.setOnClickListener(listener);
        highwayImage.setOnClickListener(listener);
        preferredImage.setOnClickListener(listener);

        headUpText = (TextView) findViewById(R.id.TVCarHeadFaceUp);
        northUpText = (TextView) findViewById(R.id.TVCarHeadFaceNorthUp);
        angle2DText = (TextView) findViewById(R.id.TVNaviVisualAngle2D);
        angle3DText = (TextView) findViewById(R.id.TVNaviVisualAngle3D);
        autoModeText = (TextView) findViewById(R.id.TVDayNightModeAuto);
        dayModeText = (TextView) findViewById(R.id.TVDayNightModeDay);
        nightModeText = (TextView) findViewById(R.id.TVDayNightModeNight);
        headUpText.setOnClickListener(listener);
        northUpText.setOnClickListener(listener);
        angle2DText.setOnClickListener(listener);
        angle3DText.setOnClickListener(listener);
        autoModeText.setOnClickListener(listener);
        dayModeText.setOnClickListener(listener);
        nightModeText.setOnClickListener(listener);

        detailedModeText = (TextView) findViewById(R.id.speech_mode_Detailed);
        easyModeText = (TextView) findViewById(R.id.speech_mode_easy);
        // Detailed speech: gives the detailed text the selected style and shaped background,
        // resets the easy text to unselected on white, then stores 1.
        detailedModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                easyModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);
                detailedModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                detailedModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                easyModeText.setBackgroundColor(getResources().getColor(R.color.white));

                // The manager is written before the field, matching the pattern used for every
                // other option on this screen.
                NaviManager.getInstance().setSpeechMode(1);
                speechMode =1;

            }
        });
        // Mirror of the detailed handler: selects easy, resets detailed, and stores 0.
        easyModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailedModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);
                easyModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                easyModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                detailedModeText.setBackgroundColor(getResources().getColor(R.color.white));

                NaviManager.getInstance().setSpeechMode(0);
                speechMode =0;
            }
        });

        // Must run after every view field above is assigned, because refreshSettings dereferences
        // all of them and would throw on a null view; it also loads the route flags the toggle
        // handler depends on.
        refreshSettings();
    }

    /**
     * Public so it can be called again to resync the whole screen with NaviManager; it overwrites
     * every field and every option's style, so any unsaved local state is replaced by the
     * manager's values.
     */
    public void refreshSettings() {
        avoidJam = NaviManager.getInstance().isCongestion();
        avoidFee = NaviManager.getInstance().isCost();
        avoidHighway = NaviManager.getInstance().isAvoidHighSpeed();
        highwayPreferred = NaviManager.getInstance().isHighSpeed();
        // Each route flag only chooses between its checked and normal drawable; no exclusion
        // between flags is applied here, so the screen shows whatever combination the manager
        // reports.
        if (avoidJam) {
            jamImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_jam_checked));
        } else {
            jamImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_jam_normal));
        }
        if (avoidFee) {
            feeImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_fee_checked));
        } else {
            feeImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_fee_normal));
        }
        if (avoidHighway) {
            highwayImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_highway_checked));
        } else {
            highwayImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_highway_normal));
        }
        if (highwayPreferred) {
            preferredImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_highway_preferred_checked));
        } else {
            preferredImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_highway_preferred_normal));
        }

        // Only 0 selects easy; any other value, for example 1 or an unexpected 2, paints detailed
        // as selected, though the field keeps the raw value read.
        speechMode = NaviManager.getInstance().getSpeechMode();
        if(speechMode ==0){
            easyModeText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            detailedModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
            easyModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            detailedModeText.setBackgroundColor(getResources().getColor(R.color.white));
        }else{
            easyModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
            detailedModeText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            detailedModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            easyModeText.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Head and angle modes are read as two-way choices: 0 selects head-up or 2D, and any other
        // value selects north-up or 3D.
        headMode = NaviManager.getInstance().getCarHeadFace();
        angleMode = NaviManager.getInstance().getVisualAngle();
        dayNightMode = NaviManager.getInstance().getDayNightMode();
        if (headMode == 0) {
            headUpText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            headUpText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            northUpText.setBackgroundColor(getResources().getColor(R.color.white));
            northUpText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
        } else {
            northUpText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            northUpText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            headUpText.setBackgroundColor(getResources().getColor(R.color.white));
            headUpText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
        }

        // Example: getVisualAngle returning 1 puts the select style and shaped background on the
        // 3D text and white with the unselect style on the 2D text.
        if (angleMode == 0) {
            angle2DText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            angle2DText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            angle3DText.setBackgroundColor(getResources().getColor(R.color.white));
            angle3DText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
        } else {
            angle3DText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            angle3DText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            angle2DText.setBackgroundColor(getResources().getColor(R.color.white));
            angle2DText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
        }

        // Three-way choice: 0 is auto, 1 is day, and any other value falls to night. Each branch
        // sets all three texts, so no earlier highlight survives a repaint.
        if(dayNightMode ==0){
            autoModeText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            autoModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            dayModeText.setBackgroundColor(getResources().getColor(R.color.white));
            dayModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
            nightModeText.setBackgroundColor(getResources().getColor(R.color.white));
            nightModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
        }else if(dayNightMode ==1){
            dayModeText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            dayModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            autoModeText.setBackgroundColor(getResources().getColor(R.color.white));
            autoModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
            nightModeText.setBackgroundColor(getResources().getColor(R.color.white));
            nightModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
        }else{
            nightModeText.setTextAppearance(this, R.style.NaviSettingItemSelect);
            nightModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
            autoModeText.setBackgroundColor(getResources().getColor(R.color.white));
            autoModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
            dayModeText.setBackgroundColor(getResources().getColor(R.color.white));
            dayModeText.setTextAppearance(this, R.style.NaviSettingItemUnSelect);
        }
    }

    /**
     * Inflates the activity_diag menu into the action bar; returning true makes the menu shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_diag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Non-static inner class so it can read and flip the activity's fields and views directly.
     */
    class NaviSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views whose id is not listed here match no case and the click does nothing.
            switch (v.getId()) {
                case R.id.iv_jam:
                    // Toggle pattern used by all four route cases: the image and the manager get
                    // the negation of the current field, and only then is the field flipped, so
                    // the old value must still be in place when setCongestion reads it. Example:
                    // avoidJam false gives the checked image, setCongestion(true), then avoidJam
                    // becomes true.
                    if (!avoidJam) {
                        jamImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_jam_checked));
                    } else {
                        jamImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_jam_normal));
                    }
                    NaviManager.getInstance().setCongestion(!avoidJam);
                    avoidJam = !avoidJam;
                    break;
                case R.id.iv_fee:
                    // Turning avoid-fee on also switches highway-preferred off in the image, the
                    // manager and the field; turning avoid-fee off leaves highway-preferred as it
                    // was.
                    if (!avoidFee) {
                        feeImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_fee_checked));
                        preferredImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_highway_preferred_normal));
                        NaviManager.getInstance().setHighSpeed(false);
                        highwayPreferred = false;
                    } else {
                        feeImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_fee_normal));
                    }
                    // Example: avoidFee false and highwayPreferred true, one click leaves
                    // setHighSpeed(false), setCost(true), avoidFee true and highwayPreferred
                    // false.
                    NaviManager.getInstance().setCost(!avoidFee);
                    avoidFee = !avoidFee;
                    break;
                case R.id.iv_hway:
                    // Same rule as avoid-fee: enabling avoid-highway clears highway-preferred,
                    // disabling it changes nothing else.
                    if (!avoidHighway) {
                        highwayImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_highway_checked));
                        preferredImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_highway_preferred_normal));
                        NaviManager.getInstance().setHighSpeed(false);
                        highwayPreferred = false;
                    } else {
                        highwayImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_highway_normal));
                    }
                    NaviManager.getInstance().setAvoidHighSpeed(!avoidHighway);
                    avoidHighway = !avoidHighway;
                    break;
                case R.id.iv_preferred:
                    // Enabling highway-preferred clears both avoid-fee and avoid-highway, in the
                    // manager and on screen; avoid-jam is left untouched. Example: fee true,
                    // highway true, preferred false, one click gives fee false, highway false,
                    // preferred true.
                    if (!highwayPreferred) {
                        preferredImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_highway_preferred_checked));
                        feeImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_fee_normal));
                        highwayImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_avoid_highway_normal));
                        NaviManager.getInstance().setCost(false);
                        avoidFee = false;
                        NaviManager.getInstance().setAvoidHighSpeed(false);
                        avoidHighway = false;
                    } else {
                        preferredImage.setImageDrawable(getResources().getDrawable(R.drawable.ns_route_preference_highway_preferred_normal));
                    }
                    // Reached in both branches, so turning preferred off only clears preferred and
                    // does not restore the avoid flags it cleared earlier.
                    NaviManager.getInstance().setHighSpeed(!highwayPreferred);
                    highwayPreferred = !highwayPreferred;
                    break;
                // The view-option cases are selections, not toggles: each writes a fixed value, so
                // clicking an already-selected option repaints it and writes the same value again.
                case R.id.TVCarHeadFaceUp:
                    headUpText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                    headUpText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                    northUpText.setBackgroundColor(getResources().getColor(R.color.white));
                    northUpText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);

                    // 0 here matches the value refreshSettings treats as head-up.
                    NaviManager.getInstance().setCarHeadFace(0);
                    headMode = 0;
                    break;
                case R.id.TVCarHeadFaceNorthUp:
                    northUpText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                    northUpText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                    headUpText.setBackgroundColor(getResources().getColor(R.color.white));
                    headUpText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);

                    NaviManager.getInstance().setCarHeadFace(1);
                    headMode = 1;
                    break;
                // Selecting 3D writes 1, the value refreshSettings maps to the 3D highlight; the
                // case order in the switch has no effect.
                case R.id.TVNaviVisualAngle3D:
                    angle3DText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                    angle3DText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                    angle2DText.setBackgroundColor(getResources().getColor(R.color.white));
                    angle2DText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);

                    NaviManager.getInstance().setVisualAngle(1);
                    angleMode = 1;
                    break;
                case R.id.TVNaviVisualAngle2D:
                    angle2DText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                    angle2DText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                    angle3DText.setBackgroundColor(getResources().getColor(R.color.white));
                    angle3DText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);

                    // 2D writes 0, restoring the default state that refreshSettings shows for an
                    // angle mode of 0.
                    NaviManager.getInstance().setVisualAngle(0);
                    angleMode = 0;
                    break;
                // Each of the three display-mode cases selects one text and resets the other two
                // to white and unselected, keeping exactly one highlighted.
                case R.id.TVDayNightModeAuto:
                    autoModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                    autoModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                    dayModeText.setBackgroundColor(getResources().getColor(R.color.white));
                    dayModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);
                    nightModeText.setBackgroundColor(getResources().getColor(R.color.white));
                    nightModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);

                    NaviManager.getInstance().setDayNightMode(0);
                    dayNightMode = 0;
                    break;
                case R.id.TVDayNightModeDay:
                    dayModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                    dayModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                    autoModeText.setBackgroundColor(getResources().getColor(R.color.white));
                    autoModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);
                    nightModeText.setBackgroundColor(getResources().getColor(R.color.white));
                    nightModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);

                    // Day writes 1, the only value refreshSettings paints as day.
                    NaviManager.getInstance().setDayNightMode(1);
                    dayNightMode = 1;
                    break;
                case R.id.TVDayNightModeNight:
                    nightModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemSelect);
                    nightModeText.setBackground(getResources().getDrawable(R.drawable.shape_background_navi_interface_display));
                    autoModeText.setBackgroundColor(getResources().getColor(R.color.white));
                    autoModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);
                    dayModeText.setBackgroundColor(getResources().getColor(R.color.white));
                    dayModeText.setTextAppearance(ActivityNaviSetting.this, R.style.NaviSettingItemUnSelect);

                    // Night writes 2; refreshSettings would also show night for any value other
                    // than 0 or 1.
                    NaviManager.getInstance().setDayNightMode(2);
                    dayNightMode = 2;
                    break;
            }
        }
    }
}
