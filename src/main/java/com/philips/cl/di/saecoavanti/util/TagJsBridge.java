/*
 * Exposes showTag to page JavaScript via @JavascriptInterface; both constructor and method do
 * nothing.
 */
package com.philips.cl.di.saecoavanti.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class TagJsBridge {
    public TagJsBridge(final Context context) {
    }

    @JavascriptInterface
    public void showTag(final String action) {

    }
}
