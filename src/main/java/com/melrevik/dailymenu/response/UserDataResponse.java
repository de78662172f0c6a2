/*
 * Holds only the user's coin balance from the user info reply, read as getData().getCoin().
 */
package com.melrevik.dailymenu.response;

/**
 * Reply to api/user/info: {"data":{"coin":int}}.
 */
public class UserDataResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int coin;

        public int getCoin() {
            return coin;
        }
    }
}
