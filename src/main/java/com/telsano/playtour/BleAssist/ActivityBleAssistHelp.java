/*
 * Shows help: a bundled HTML asset is loaded into a WebView, with zoom controls and JavaScript
 * enabled, under a titled toolbar.
 */
package com.telsano.playtour.BleAssist;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.R;

public class ActivityBleAssistHelp extends ActivityChildBase {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_help );
        Toolbar tb = (Toolbar) findViewById(R.id.id_tool_bar);
        tb.setTitle(R.string.VMActivityBleHelp);
        setupToolbar(tb);
        webView = (WebView)findViewById(R.id.wv_content );
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls( true );
        webSettings.setJavaScriptEnabled( true );
        webView.loadUrl( "file:///android_asset/ble_assist_help.html" );
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
