package com.melrevik.dailymenu.event;

import com.melrevik.dailymenu.response.CaidanContentInfo;

/**
 * Asks the menu of type (0 = the custom menu being edited, 1-3 = today's meals) to add a dish.
 * index is the dish's row in the posting list.
 */
public class AddCaiEvent {

    private int type;
    private CaidanContentInfo.DataBean.FoodListBean bean;
    private int index;

    public AddCaiEvent(int type, CaidanContentInfo.DataBean.FoodListBean bean, int index) {
        this.type = type;
        this.bean = bean;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public CaidanContentInfo.DataBean.FoodListBean getBean() {
        return bean;
    }

    public int getIndex() {
        return index;
    }
}
