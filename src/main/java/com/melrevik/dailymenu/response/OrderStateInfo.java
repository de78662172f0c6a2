package com.melrevik.dailymenu.response;

/**
 * Reply to api/order/state: {"data":{"status":int}}; status 2 means paid.
 */
public class OrderStateInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
