package com.melrevik.dailymenu.request;

import com.melrevik.dailymenu.response.CaidanContentInfo;

import java.util.List;

/**
 * Replaces the dishes of one meal (type 1 breakfast, 2 lunch, 3 dinner) on one date.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class ReqUpdateFood {
    private String date;
    private int type;
    private List<CaidanContentInfo.DataBean.FoodListBean> food_list;

    public ReqUpdateFood(String date, int type, List<CaidanContentInfo.DataBean.FoodListBean> food_list) {
        this.date = date;
        this.type = type;
        this.food_list = food_list;
    }
}
