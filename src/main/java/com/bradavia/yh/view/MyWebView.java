/*
 * Subclasses WebView so that every constructor runs init, which turns on JavaScript and DOM
 * storage. Inflated instances and instances created in code are therefore configured the same way.
 */
package com.bradavia.yh.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 页面用的WebView：打开JavaScript和本地存储，页面通过jsObj调用应用
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // DOM storage gives pages localStorage and sessionStorage, which are off by default.
        getSettings().setDomStorageEnabled(true);
    }
}
