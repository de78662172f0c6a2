/*
 * Holds the study levels from a bare data array, each with an id, a name and an image URL. The
 * class does not extend BaseResponse.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/level/list: {"data":[{"id":int,"name":str,"image":url}]}.
 */
public class StudyLevelInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
