package com.melrevik.dailymenu.request;

import com.melrevik.dailymenu.response.CaidanContentInfo;

import java.util.List;

/**
 * Saves a meal as a custom menu.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class ReqSaveChang {
    private String name;
    private int people;
    private int dish;
    private String cuisine;
    private String flavor;
    private List<CaidanContentInfo.DataBean.FoodListBean> food_list;

    public ReqSaveChang(String name, int people, int dish, String cuisine, String flavor, List<CaidanContentInfo.DataBean.FoodListBean> food_list) {
        this.name = name;
        this.people = people;
        this.dish = dish;
        this.cuisine = cuisine;
        this.flavor = flavor;
        this.food_list = food_list;
    }
}
