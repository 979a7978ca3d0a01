// Stand-in for okhttputils (not served).
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {
    public static PostFormBuilder post() { return new PostFormBuilder(); }
}
