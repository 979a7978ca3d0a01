// Stand-in for okhttputils (not served).
package com.zhy.http.okhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostFormBuilder {
    private final FormBody.Builder form = new FormBody.Builder();
    private String url;

    public PostFormBuilder url(String url) { this.url = url; return this; }

    public PostFormBuilder params(Map<String, String> params) { params.forEach(form::add); return this; }

    public PostFormBuilder build() { return this; }

    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every reply reaches onResponse whatever its status code, whereas okhttputils
                // sends unsuccessful codes to onError.
                String body = response.body().string();
                main.post(() -> callback.onResponse(body, 0));
            }
        });
    }
}
