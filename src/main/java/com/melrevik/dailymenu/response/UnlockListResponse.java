/*
 * Holds the products that can be unlocked, each with a product id and type, a title, an intro and
 * a cost. Unlike the other beans here, product_id and cost have setters, so they can be changed on
 * an item after parsing. The class does not extend BaseResponse.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/unlock/list: {"data":[{"product_id":int,"product_type":int,"title":str,
 * "intro":str,"cost":int}]}.
 */
public class UnlockListResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int product_id;
        private int product_type;
        private String title;
        private String intro;
        /**
         * A plain int amount; no unit is attached to it here.
         */
        private int cost;

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public int getProduct_type() {
            return product_type;
        }

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }
    }
}
