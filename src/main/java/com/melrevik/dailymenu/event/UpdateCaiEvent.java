package com.melrevik.dailymenu.event;

import com.melrevik.dailymenu.response.CaiCustomListInfo;

/**
 * Asks today's meal of type to take over a saved custom menu.
 */
public class UpdateCaiEvent {

    private int type;
    private CaiCustomListInfo.DataBean dataBean;

    public UpdateCaiEvent(int type, CaiCustomListInfo.DataBean dataBean) {
        this.type = type;
        this.dataBean = dataBean;
    }

    public int getType() {
        return type;
    }

    public CaiCustomListInfo.DataBean getDataBean() {
        return dataBean;
    }
}
