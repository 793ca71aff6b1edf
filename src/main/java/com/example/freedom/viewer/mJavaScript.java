/*
 * Exposed to the page as "mJavaScript". It lets page scripts restyle two elements chosen by fixed
 * ids. Each call is posted to the WebView's thread and runs a javascript: URL that sets one inline
 * style, inserting the argument as given.
 */
package com.example.freedom.viewer;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class mJavaScript {

    Context cont;
    WebView webView;

    mJavaScript(Context c, WebView w) {
        cont = c;
        webView = w;
    }

    /**
     * The size is passed without units and "px" is appended, so "18" becomes a font size of 18px
     * on 'ex-font-m'.
     */
    @JavascriptInterface
    public void setFontSize(final String size) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // JavaScript is already on from MainActivity.setWebView, and this keeps it on
                // before the javascript: URL runs.
                webView.getSettings().setJavaScriptEnabled(true); // enable javascript
                webView.loadUrl("javascript:(function() { " +
                        "document.getElementById('ex-font-m').style.fontSize ='" + size + "px';" +
                        "})()");
            }
        });


    }

    /**
     * The color string goes into the style unchanged, so any CSS color form works, such as
     * "#ff0000" or "red".
     */
    @JavascriptInterface
    public void setFontColor(final String color) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.getSettings().setJavaScriptEnabled(true); // enable javascript
                webView.loadUrl("javascript:(function() { " +
                        "document.getElementById('ex-font-m').style.color ='" + color + "';" +
                        "})()");
            }
        });

    }

    /**
     * Sets the background color of 'ex-bg-m', with the string inserted unchanged as in
     * setFontColor.
     */
    @JavascriptInterface
    public void setBlackGroundColor(final String bgcolor) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.getSettings().setJavaScriptEnabled(true); // enable javascript
                webView.loadUrl("javascript:(function() { " +
                        "document.getElementById('ex-bg-m').style.backgroundColor ='" + bgcolor + "';" +
                        "})()");
            }
        });
    }
}
