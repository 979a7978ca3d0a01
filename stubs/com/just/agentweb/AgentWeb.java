// Stand-in for the AgentWeb library (not served): one type over a real WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(Activity activity) { this.webView = new WebView(activity); }
    public static AgentWeb with(Activity activity) { return new AgentWeb(activity); }
    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) { parent.addView(webView, params); return this; }
    /**
     * This adds no progress indicator, whereas AgentWeb's useDefaultIndicator shows a progress bar
     * above the page.
     */
    public AgentWeb useDefaultIndicator() { return this; }
    public AgentWeb setWebChromeClient(WebChromeClient client) { webView.setWebChromeClient(client); return this; }
    public AgentWeb setWebViewClient(WebViewClient client) { webView.setWebViewClient(client); return this; }
    public AgentWeb createAgentWeb() { webView.getSettings().setJavaScriptEnabled(true); return this; }
    public AgentWeb ready() { return this; }
    public AgentWeb go(String url) { webView.loadUrl(url); return this; }
    public AgentWeb getAgentWebSettings() { return this; }
    public WebSettings getWebSettings() { return webView.getSettings(); }
    public AgentWeb getJsInterfaceHolder() { return this; }
    public void addJavaObject(String name, Object object) { webView.addJavascriptInterface(object, name); }

    public boolean back() {
        boolean canGoBack = webView.canGoBack();
        webView.goBack();
        return canGoBack;
    }

    public AgentWeb getWebCreator() { return this; }
    public WebView getWebView() { return webView; }
    public AgentWeb getUrlLoader() { return this; }
    public void reload() { webView.reload(); }
    public AgentWeb getWebLifeCycle() { return this; }
    public void onPause() { webView.onPause(); }
    public void onResume() { webView.onResume(); }
    public void onDestroy() { webView.destroy(); }
}
