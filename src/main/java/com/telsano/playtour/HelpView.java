/*
 * Shows the bundled help.htm from the app's assets in a WebView, with JavaScript and the built-in
 * zoom controls turned on, so the page can run its scripts and be zoomed.
 */
package com.telsano.playtour;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HelpView extends BaseView {
    private WebView webView;

    @Override
    public void init(View rootView, Activity activity) {
        super.init(rootView, activity);
        webView = (WebView) rootView.findViewById(R.id.wv_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/help.htm");
    }
}
