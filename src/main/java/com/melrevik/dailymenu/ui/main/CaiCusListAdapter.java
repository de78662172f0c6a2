/*
 * Adapter for the dishes in a custom menu, built on RecyclerArrayAdapter so that each FoodListBean
 * becomes one row inflated from item_hong_cus_cai. A type given at construction picks the mode.
 * Type 1 is an editing mode with add and remove buttons and a main-dish label on the first row;
 * any other value is read-only and shows a filler view instead. Button taps and long presses go to
 * the CloseClickListener held by the adapter, and the holders read that field only when a tap
 * happens, so a listener set after rows are bound still gets the events.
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
 * 自定义菜单中的菜品列表适配器
 */
public class CaiCusListAdapter extends RecyclerArrayAdapter<CaidanContentInfo.DataBean.FoodListBean> {
    private Context mContext;

    /**
     * Display mode, fixed at construction. Only the value 1 enables the editing controls; every
     * other value, including the default 0, is read-only.
     */
    private int type = 0;

    public CaiCusListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public CaiCusListAdapter(Context context, int type) {
        super(context);
        mContext = context;
        this.type = type;
    }

    public void setCloseClickListener(CloseClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    private CloseClickListener closeClickListener;

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, so every row uses the same holder and layout.
        return new CaiListViewHolder(mContext,parent);
    }


    class CaiListViewHolder extends BaseViewHolder<CaidanContentInfo.DataBean.FoodListBean> {
        private Context mContext;
        private LinearLayout ll_item;
        private TextView cai_item_name;
        private TextView cai_it_type;
        private ImageView cai_it_close;
        private ImageView cai_it_add;
        private View cai_it_nul;

        public CaiListViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_hong_cus_cai);
            mContext = context;
            ll_item = $(R.id.ll_item);
            cai_item_name = $(R.id.cai_item_name);
            cai_it_type = $(R.id.cai_it_type);
            cai_it_close = $(R.id.cai_it_close);
            cai_it_add = $(R.id.cai_it_add);
            cai_it_nul = $(R.id.cai_it_nul);

        }
        @Override
        public void setData(final CaidanContentInfo.DataBean.FoodListBean resultsBean) {
            super.setData(resultsBean);
            // In editing mode a row shows exactly one of add or close, chosen by the id, and
            // cai_it_nul is hidden. For example, an entry with id -1 shows only add, while one
            // with id 12 shows only close.
            if (type == 1) {
                cai_it_nul.setVisibility(View.GONE);
                // id == -1 marks the placeholder "add" entry
                if(resultsBean.getId() == -1){
                    cai_it_add.setVisibility(View.VISIBLE);
                    cai_it_close.setVisibility(View.GONE);
                }else {
                    cai_it_add.setVisibility(View.GONE);
                    cai_it_close.setVisibility(View.VISIBLE);
                }
                // The add listener is attached only in editing mode and reports no position or
                // item, because the add entry stands for no real dish.
                cai_it_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeClickListener != null) {
                            closeClickListener.onAddClick();
                        }
                    }

                });
            } else {
                cai_it_add.setVisibility(View.GONE);
                cai_it_close.setVisibility(View.GONE);
                cai_it_nul.setVisibility(View.VISIBLE);
            }
            // Attached in both modes, but the close button is GONE outside editing mode, so
            // removals can only come from editing mode.
            cai_it_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeClickListener != null) {
                        closeClickListener.onRemoveClick(getAdapterPosition(), resultsBean);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (closeClickListener != null) {
                        closeClickListener.onLongClick(getAdapterPosition(), resultsBean);
                    }
                    // Returning true consumes the long press, so the row does not also get an
                    // ordinary click from it.
                    return true;
                }
            });

            cai_it_type.setText(resultsBean.getWord());
            // Adapter position 0 is the first row, so in editing mode the first dish gets the
            // main-dish suffix; a name "A" is shown as "A（主菜）".
            if (type == 1 && getAdapterPosition() == 0) {
                cai_item_name.setText(resultsBean.getName() + "（主菜）");
            } else {
                cai_item_name.setText(resultsBean.getName());
            }

        }
    }

    /**
     * The interface On close click listener.
     */
    public interface CloseClickListener {
        /**
         * On remove click.
         *
         * @param itempos the itempos
         * @param model   the model
         */
        void onRemoveClick(int itempos, CaidanContentInfo.DataBean.FoodListBean model);

        /**
         * On add click.
         *
         */
        void onAddClick();

        /**
         * On long click.
         *
         * @param itempos the itempos
         * @param model   the model
         */
        void onLongClick(int itempos, CaidanContentInfo.DataBean.FoodListBean model);


    }
}
