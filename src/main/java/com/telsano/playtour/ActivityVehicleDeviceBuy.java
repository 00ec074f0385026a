/*
 * Shows the device purchase page, whose address is read from a string resource, in a WebView with
 * JavaScript and built-in zoom enabled. A custom WebViewClient keeps http and https links inside
 * this WebView. Any other scheme is handed to whatever installed app answers an ACTION_VIEW intent
 * for it. The keep-screen-on flag follows the same user setting as the other screens: it is added
 * in onResume and cleared in onPause.
 */
package com.telsano.playtour;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrozo.obd_logic_frame.OLMgrCtrl;

public class ActivityVehicleDeviceBuy extends ActivityChildBase {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vehicle_device_buy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_user_buy_vel_dervice);
        setupToolbar(toolbar);
        webView=(WebView)findViewById(R.id.wv_content);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(getResources().getString(R.string.VehicleDeviceBuyURL));

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL counts as web only if it begins with "http:" or "https:"; anything else,
                // such as a custom app scheme, goes to an external app.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme; the link is ignored.
                    }
                    // Returning true tells the WebView not to load the non-web URL itself, whether
                    // or not an app was found.
                    return true;
                }else {
                    // Web links are loaded into this same view rather than opening a browser.
                    view.loadUrl(url);
                    return false;
                }
            }

        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        if(OLMgrCtrl.GetCtrl().SettingIsScreenLongLight())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
