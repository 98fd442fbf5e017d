package com.veldavan.face.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The result page's web view. It tells its handler when the page has loaded (0x396), when it
 * failed (0x38c), and when the page says the backend's result arrived (0x397, through the
 * page's call of window.toyger.onResult()).
 */
public class ToygerWebView extends WebView {
    public static final int MSG_PAGE_LOADED = 0x396;
    public static final int MSG_PAGE_ERROR = 0x38c;
    public static final int MSG_RESULT = 0x397;

    private Handler handler;

    public ToygerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setAlpha(0f);
        addJavascriptInterface(this, "toyger");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                send(MSG_PAGE_LOADED);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    send(MSG_PAGE_ERROR);
                }
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void onResult() {
        send(MSG_RESULT);
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
