package com.melrevik.dailymenu.request;

/**
 * Sets a new password with the emailed code.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class RegisterForgLo {
    private String email;
    private String password;
    private String code;

    public RegisterForgLo(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
    }
}
