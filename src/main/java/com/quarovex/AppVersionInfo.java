/*
 * Mirrors the version reply the test server sends, {"data":{"app_code","android_url"}}, so its
 * field names match those JSON keys.
 */
package com.quarovex;

public class AppVersionInfo {
    private DataBean data;

    public DataBean getData() {
        return this.data;
    }

    public static class DataBean {
        private String app_code;
        private String android_url;

        public String getApp_code() {
            return this.app_code;
        }

        public String getAndroid_url() {
            return this.android_url;
        }
    }
}
