package com.melrevik.dailymenu.request;

/**
 * Registers with an email, the code sent to it and a password.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class RegisterReq {
    private String email;
    private String code;
    private String password;

    public RegisterReq(String email, String code, String password) {
        this.email = email;
        this.code = code;
        this.password = password;
    }
}
