package com.melrevik.dailymenu.request;

/**
 * Logs in with a phone number and the code sent to it.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class RegisterLogin {
    private String mobile;
    private String code;

    public RegisterLogin(String mobile, String code) {
        this.mobile = mobile;
        this.code = code;
    }
}
