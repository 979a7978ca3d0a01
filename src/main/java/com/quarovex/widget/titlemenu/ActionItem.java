/*
 * Mirrors the menu reply: a status, a message and a list of entries, each with a name, type, url
 * and share_icon. toString returns the name, which ArrayAdapter shows as the row text.
 */
package com.quarovex.widget.titlemenu;

import java.util.List;

public class ActionItem {
    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return this.status;
    }

    public String getMsg() {
        return this.msg;
    }

    public List<DataBean> getData() {
        return this.data;
    }

    public static class DataBean {
        private String name;
        private String type;
        private String url;
        private String share_icon;

        public String getType() {
            return this.type;
        }

        public String getUrl() {
            return this.url;
        }

        public String getShare_icon() {
            return this.share_icon;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
