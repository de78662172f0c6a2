/*
 * Holds one page of the user's unlock records and a has_next flag for paging. Each record names
 * the product by type, id and name, and its start and end times stay the strings the server sends.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/unlock/record: {"data":{"has_next":bool,"results":[{"product_type":int,
 * "product_id":int,"product_name":str,"start_time":str,"end_time":str}]}}.
 */
public class UserPurchaseResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean has_next;
        private List<ResultsBean> results;

        /**
         * Named getHas_next here, while the other paged replies use isHas_next, so callers must
         * use this exact name.
         */
        public boolean getHas_next() {
            return has_next;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public static class ResultsBean {
            private int product_type;
            private int product_id;
            private String product_name;
            /**
             * Not parsed into a time value; callers get the raw string.
             */
            private String start_time;
            private String end_time;

            public int getProduct_type() {
                return product_type;
            }

            public int getProduct_id() {
                return product_id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }
        }
    }
}
