/*
 * Holds the user's coin balance and the coin packages on offer in the product list reply. Each
 * option pairs a product id with a coin count and a price.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/product/list: {"data":{"coin":int,"options":[{"id":str,"count":int,"price":str}]}}.
 */
public class PayListResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int coin;
        /**
         * Stays null if no parser fills it, so check it before iterating.
         */
        private List<OptionsBean> options;

        public int getCoin() {
            return coin;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public static class OptionsBean {
            private String id;
            private int count;
            /**
             * The price is kept as the string the server sends; nothing here parses it into a
             * number.
             */
            private String price;

            public String getId() {
                return id;
            }

            public int getCount() {
                return count;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
