/*
 * Shows themes as image tiles. Each bind loads the theme image with Glide and passes a tap on the
 * tile frame to the abstract onItemClick, with the theme's id and name and the row position. It
 * uses its own item_themes layout.
 */
package com.melrevik.dailymenu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.ThemeslInfo;

public abstract class ThemesAdapter extends RecyclerArrayAdapter<ThemeslInfo.DataBean> {

    private Context mContext;

    public ThemesAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder and layout, so viewType is ignored.
        return new DownloadQAViewHolder(mContext, parent);
    }

    /**
     * A subclass implements this; it runs on each tile tap, with the position read when the tap
     * happens.
     */
    public abstract void onItemClick(int id, String name, int adapterPosition);

    class DownloadQAViewHolder extends BaseViewHolder<ThemeslInfo.DataBean> {

        private Context mContext;
        private FrameLayout ll_item;
        private ImageView level_image;
        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_themes);
            mContext = context;
            ll_item = (FrameLayout)$(R.id.ll_item);
            level_image = (ImageView) $(R.id.level_image);
        }

        @Override
        public void setData(final ThemeslInfo.DataBean resultsBean) {
            super.setData(resultsBean);

            Glide.with(getContext())
                    .load(resultsBean.getImage())
                    .into(level_image);

            // Rebinding replaces the listener, so a recycled tile reports the theme it shows now.
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(resultsBean.getId(),resultsBean.getName(),getPosition());
                }
            });
        }
    }
}
