/*
 * Plain data holder for one login flag, read through isLogin or the public field.
 */
package com.melrevik.dailymenu.event;

public class LoginStatusEvent {

    public boolean isLogin;

    public LoginStatusEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
