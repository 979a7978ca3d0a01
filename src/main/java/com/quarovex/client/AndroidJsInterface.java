/*
 * Lets page JavaScript open the Android share chooser with plain text.
 */
package com.quarovex.client;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

public class AndroidJsInterface {
    private final Context context;

    public AndroidJsInterface(Context context, AgentWeb agentWeb) {
        this.context = context;
    }

    @JavascriptInterface
    public void shareTo(String title, String text, String content, String url, String imageUrl) {
        // The shared text is text, then one space, then url; title labels the chooser.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // The new-task flag lets a context that is not an Activity start the chooser.
        this.context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
