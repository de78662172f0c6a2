/*
 * Holds the content items of one list reply, each with an id, a cover image URL, text, and flags
 * for whether it is collected and unlocked. The reply is a bare array and the class does not
 * extend BaseResponse.
 */
package com.melrevik.dailymenu.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to api/content/list:
 * {"data":[{"id":int,"cover_image":url,"collection":bool,"unlocked":bool,"text":str}]}.
 */
public class StudyContentInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable so it can travel as an Intent extra.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String cover_image;
        private boolean collection;
        private boolean unlocked;
        private String text;

        public int getId() {
            return id;
        }

        public String getCover_image() {
            return cover_image;
        }

        public boolean isCollection() {
            return collection;
        }

        /**
         * This is the only setter, so the collected flag is the one field that can change after
         * parsing; the change shows only on this instance.
         */
        public void setCollection(boolean collection) {
            this.collection = collection;
        }

        public boolean isUnlocked() {
            return unlocked;
        }

        public String getText() {
            return text;
        }
    }
}
