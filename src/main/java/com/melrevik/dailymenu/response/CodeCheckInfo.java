package com.melrevik.dailymenu.response;

/**
 * Reply to the redeem code status and use calls: {"data":{"code_content":str}}.
 */
public class CodeCheckInfo extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String code_content;

        public String getCode_content() {
            return code_content;
        }
    }
}
