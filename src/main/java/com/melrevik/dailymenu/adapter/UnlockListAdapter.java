/*
 * Binds unlock options to list rows. Each row shows either the user's own credit balance or one
 * priced option, and pressing its unlock button passes that row's data to the subclass through
 * onItemClick. The adapter creates the same holder for every view type, and each holder re-binds
 * its button whenever it shows a new item.
 */
package com.melrevik.dailymenu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.UnlockListResponse;

/**
 * Abstract so that each screen using the list decides what an unlock press does.
 */
public abstract class UnlockListAdapter extends RecyclerArrayAdapter<UnlockListResponse.DataBean> {
    private Context mContext;

    public UnlockListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext,parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<UnlockListResponse.DataBean> {
        private TextView pay_name,pay_valid,pay_coin,my_coin,bt_unlock;

        private Context mContext;
        private LinearLayout pay_item_layout,my_coin_layout;

        public DownloadQAViewHolder(Context context,ViewGroup parent) {
            super(parent, R.layout.item_unlocklist);
            mContext=context;
            pay_item_layout =$(R.id.pay_item_layout);
            my_coin_layout=$(R.id.my_coin_layout);
            my_coin=$(R.id.my_coin);
            bt_unlock =$(R.id.bt_unlock);
            pay_valid =$(R.id.pay_valid);
            pay_coin =$(R.id.pay_coin);
            pay_name =$(R.id.pay_name);
          }

        @Override
        public void setData(final UnlockListResponse.DataBean resultsBean) {
            super.setData(resultsBean);
            // A product id of -1 marks the balance row rather than a purchasable option, and its
            // cost field then holds the balance, e.g. cost 30 shows "My account: 30 Credits".
            if (resultsBean.getProduct_id()==-1){
                // Both layouts are set on every bind because a recycled holder may still show the
                // layout of the item it held before.
                pay_item_layout.setVisibility(View.GONE);
                my_coin_layout.setVisibility(View.VISIBLE);
                my_coin.setText("My account: "+resultsBean.getCost()+" Credits");
            }else{
                pay_item_layout.setVisibility(View.VISIBLE);
                my_coin_layout.setVisibility(View.GONE);
                pay_name.setText(resultsBean.getTitle());
                pay_valid.setText(resultsBean.getIntro());
                pay_coin.setText(""+resultsBean.getCost()+"Credits");
            }
            // A new listener is set on each bind so a recycled row never reports the item it
            // showed earlier; resultsBean is final so the anonymous listener can capture it.
            bt_unlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(resultsBean);
                }
            });
        }

    }

    /**
     * Runs on the main thread when a row's unlock button is pressed, and also for the balance row,
     * since its button is wired the same way.
     */
    public abstract void onItemClick(UnlockListResponse.DataBean dataBean);

}
