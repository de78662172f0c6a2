package com.melrevik.dailymenu.response;

/**
 * The code and msg every reply carries. Which code means success depends on the endpoint (0 or 200).
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
