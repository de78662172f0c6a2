/*
 * Adapter that shows a list of dishes, one FoodListBean per row inflated from item_hong_cai with
 * its name and word text. A type chosen at construction decides whether rows carry a close button.
 * Type 0, also the default, shows it and forwards taps to CaiClickListener.onCloseClick; any other
 * type hides it. Long presses on any row go to the same listener's onLongClick.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.CaidanContentInfo;

/**
 * 菜品列表适配器
 */
public class CaiListAdapter extends RecyclerArrayAdapter<CaidanContentInfo.DataBean.FoodListBean> {
    private Context mContext;

    /**
     * 0 means rows can be removed through the close button; any other value makes the list
     * display-only.
     */
    private int type = 0;

    public CaiListAdapter(Context context) {
        super(context);
        mContext = context;
        type = 0;
    }

    public CaiListAdapter(Context context, int type) {
        super(context);
        mContext = context;
        this.type = type;
    }

    public void setCaiClickListener(CaiClickListener caiClickListener) {
        this.caiClickListener = caiClickListener;
    }

    /**
     * Read only when a tap happens, so it may be set or replaced after rows are bound. While it is
     * null, taps and long presses are simply dropped.
     */
    private CaiClickListener caiClickListener;

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CaiListViewHolder(mContext,parent);
    }


    class CaiListViewHolder extends BaseViewHolder<CaidanContentInfo.DataBean.FoodListBean> {
        private Context mContext;
        private LinearLayout ll_item;
        private TextView cai_item_name;
        private TextView cai_it_type;
        private ImageView cai_it_close;

        public CaiListViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_hong_cai);
            mContext = context;
            ll_item = $(R.id.ll_item);
            cai_item_name = $(R.id.cai_item_name);
            cai_it_type = $(R.id.cai_it_type);
            cai_it_close = $(R.id.cai_it_close);
        }
        @Override
        public void setData(final CaidanContentInfo.DataBean.FoodListBean resultsBean) {
            super.setData(resultsBean);
            if (type == 0) {
                cai_it_close.setVisibility(View.VISIBLE);
                cai_it_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (caiClickListener != null) {
                            // The position is read at tap time, so it reflects where the row sits
                            // at that moment rather than where it was when bound.
                            caiClickListener.onCloseClick(getPosition(), resultsBean);
                        }
                    }

                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the text
                // lines up the same way in both modes.
                cai_it_close.setVisibility(View.INVISIBLE);
            }
            cai_it_type.setText(resultsBean.getWord());
            cai_item_name.setText(resultsBean.getName());
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (caiClickListener != null) {
                        caiClickListener.onLongClick(getAdapterPosition(), resultsBean);
                    }
                    // Returning true consumes the long press, so the row does not also get an
                    // ordinary click from it.
                    return true;
                }
            });
        }
    }

    /**
     * The interface Cai click listener.
     */
    public interface CaiClickListener {
        /**
         * On close click.
         *
         * @param itempos the itempos
         * @param model   the model
         */
        void onCloseClick(int itempos, CaidanContentInfo.DataBean.FoodListBean model);

        /**
         * On long click.
         *
         * @param itempos the itempos
         * @param model   the model
         */
        void onLongClick(int itempos, CaidanContentInfo.DataBean.FoodListBean model);


    }
}
