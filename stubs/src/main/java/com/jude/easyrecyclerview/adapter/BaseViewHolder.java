// Stand-in for com.jude.easyrecyclerview.adapter.BaseViewHolder (EasyRecyclerView library, not served by any registry).
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    protected <V extends View> V $(int id) {
        return itemView.findViewById(id);
    }

    /** Called by RecyclerArrayAdapter when the row is bound; subclasses fill their views. */
    public void setData(M data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
