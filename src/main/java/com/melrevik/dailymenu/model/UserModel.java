package com.melrevik.dailymenu.model;

/**
 * The user as the login answer gives it (Gson). A new instance is the logged-out user: id 0 and
 * an empty token.
 */
public class UserModel {

    private int id;
    private String token = "";
    private int coin;
    private String unique_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getUnique_id() {
        return unique_id;
    }
}
