/*
 * Gson model of the banner list reply. Unlike the other replies it does not extend BaseResponse,
 * so code and msg are not read from it.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/banner/list: {"data":[{"image":url,"jump":int,"link":str,"jump_id":int,
 * "jump_detail_id":int}]}. jump 1 opens link, 2 a course (jump_id, jump_detail_id), 3 a study.
 */
public class BannerListResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String image;
        /**
         * Keys missing from a banner leave Java defaults: 0 for the ints and null for the strings.
         */
        private int jump;
        private String link;
        private int jump_id;
        private int jump_detail_id;

        public String getImage() {
            return image;
        }

        public int getJump() {
            return jump;
        }

        public String getLink() {
            return link;
        }

        public int getJump_id() {
            return jump_id;
        }

        public int getJump_detail_id() {
            return jump_detail_id;
        }
    }
}
