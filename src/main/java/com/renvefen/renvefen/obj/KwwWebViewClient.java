/*
 * A WebViewClient whose only override returns false, so each navigation loads inside the same
 * WebView.
 */
package com.renvefen.renvefen.obj;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class KwwWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
