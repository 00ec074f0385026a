/*
 * Lets the user pick between the system speech engine and the Xunfei engine by tapping one of two
 * rows, each with a check mark. The choice is held only as which mark is visible, and it starts on
 * the system row each time the screen is created. If XunfeiHelper reports that Xunfei is not
 * loaded, choosing it first asks for confirmation. Only a confirmed dialog loads the engine and
 * moves the mark.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.telsano.speech.XunfeiHelper;
import com.zhy.android.percent.support.PercentRelativeLayout;
import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityOtherTTS extends ActivityChildBase {

    private PercentRelativeLayout itemSys;
    private PercentRelativeLayout itemXf;

    private TextView checkSys;
    private TextView checkXf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_tts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_tts_tittle);
        setupToolbar(toolbar);

        itemSys = (PercentRelativeLayout) findViewById(R.id.ll_item_sys);
        itemXf = (PercentRelativeLayout) findViewById(R.id.ll_item_xf);

        checkSys = (TextView) findViewById(R.id.tv_seled_sys);
        checkXf = (TextView) findViewById(R.id.tv_seled_xf);

        //默认显示系统的
        checkSys.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden mark takes no space in its row.
        checkXf.setVisibility(View.GONE);

        //系统
        itemSys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system row needs no loading step, so the mark switches straight back.
                checkSys.setVisibility(View.VISIBLE);
                checkXf.setVisibility(View.GONE);
            }
        });

        //讯飞
        itemXf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is reached only through this dialog. Once isLoaded is true, a tap just
                // moves the mark.
                if (!XunfeiHelper.isLoaded()) {
                    SweetAlertDialog dialog = new SweetAlertDialog(ActivityOtherTTS.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.app_name))
                            .setContentText(getResources().getString(R.string.setting_tts_loadxunfei))
                            .setCancelText(getResources().getString(R.string.navi_Location_dialog_cancel))
                            .setConfirmText(getResources().getString(R.string.btn_sure))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Cancelling leaves both marks as they were.
                                    sweetAlertDialog.cancel();
                                }
                            });

                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The mark moves to Xunfei as soon as load has been called, before the
                            // dialog closes.
                            XunfeiHelper.load(ActivityOtherTTS.this);
                            checkXf.setVisibility(View.VISIBLE);
                            checkSys.setVisibility(View.GONE);
                            sweetAlertDialog.cancel();
                        }
                    });
                    dialog.show();
                } else {
                    checkXf.setVisibility(View.VISIBLE);
                    checkSys.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same keep-awake rule as ActivityOtherOBDProtocol: the flag is set here only
        // when the long-light setting is on, and onPause clears it.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
