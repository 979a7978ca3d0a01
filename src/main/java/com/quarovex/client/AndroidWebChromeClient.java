/*
 * Connects the WebView to the title bar and to file picking. Page titles are written into the
 * given TextView. File-input requests go to OpenFileChooserCallBack, which must later deliver the
 * chosen Uris, or null, to the ValueCallback it receives.
 */
package com.quarovex.client;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

public class AndroidWebChromeClient extends WebChromeClient {
    private final TextView titleTextView;
    private final OpenFileChooserCallBack callBack;

    public AndroidWebChromeClient(TextView titleTextView, OpenFileChooserCallBack callBack) {
        this.titleTextView = titleTextView;
        this.callBack = callBack;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        this.titleTextView.setText(title);
    }

    /**
     * This method is not an override. Older WebViews looked up the hidden openFileChooser hook by
     * name, so its signature must stay exactly as it is.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.callBack.openFileChooserImplForAndroid5(filePathCallback);
        // Returning true tells WebView that the app handles the request. The callback then has to
        // receive a value (null on cancel), or later file inputs stop responding.
        return true;
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg);
    }
}
