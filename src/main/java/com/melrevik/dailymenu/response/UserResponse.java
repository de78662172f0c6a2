package com.melrevik.dailymenu.response;

import com.melrevik.dailymenu.model.UserModel;

/**
 * Reply to login and password reset; data is the logged-in user.
 */
public class UserResponse extends BaseResponse {
    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
