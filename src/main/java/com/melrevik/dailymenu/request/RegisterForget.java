package com.melrevik.dailymenu.request;

/**
 * Asks for a password reset code by email.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class RegisterForget {
    private String email;

    public RegisterForget(String email) {
        this.email = email;
    }
}
