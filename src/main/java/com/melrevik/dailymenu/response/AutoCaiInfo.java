package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/menu/auto: {"data":[Food]}, the recommended dishes.
 */
public class AutoCaiInfo extends BaseResponse {
    private List<CaidanContentInfo.DataBean.FoodListBean> data;

    public List<CaidanContentInfo.DataBean.FoodListBean> getData() {
        return data;
    }
}
