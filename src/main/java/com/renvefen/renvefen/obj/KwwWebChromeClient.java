/*
 * An empty WebChromeClient subclass, so every callback keeps the platform default.
 */
package com.renvefen.renvefen.obj;

import android.webkit.WebChromeClient;

public class KwwWebChromeClient extends WebChromeClient {
}
