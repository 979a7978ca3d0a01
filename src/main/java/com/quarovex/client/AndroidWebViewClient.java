/*
 * Saves the URL of every page that finishes loading under "copy_url" in ACache, replacing the
 * previous one. Other code can read the current address from there.
 */
package com.quarovex.client;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.just.agentweb.AgentWeb;

public class AndroidWebViewClient extends WebViewClient {
    private final Context context;

    public AndroidWebViewClient(Context context, AgentWeb agentWeb) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ACache.get(this.context).put("copy_url", url);
    }
}
