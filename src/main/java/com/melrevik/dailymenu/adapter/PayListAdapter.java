/*
 * Lists purchase options as cards, one of which is marked as chosen. The adapter keeps the chosen
 * row index. Each bind paints a row red with white text when its position matches, and gray with
 * dark text otherwise. A tap moves the index, redraws every row and then hands the option to the
 * abstract onItemClick.
 */
package com.melrevik.dailymenu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.PayListResponse;

public abstract class PayListAdapter extends RecyclerArrayAdapter<PayListResponse.DataBean.OptionsBean> {

    private Context mContext;
    /**
     * Holds a row position, not an option id. It starts at 0, so the first card shows as chosen
     * before any tap, and only a tap changes it.
     */
    private int seleIndex=0;

    public PayListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext, parent);
    }

    public abstract void onItemClick(PayListResponse.DataBean.OptionsBean optionsBean);

    class DownloadQAViewHolder extends BaseViewHolder<PayListResponse.DataBean.OptionsBean> {

        private Context mContext;
        private TextView pay_count;
        private TextView pay_count_tip;
        private TextView pay_price;
        private ImageView pay_good;
        private LinearLayout pay_sele_layout;
        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_paylist);
            mContext = context;
            pay_count = (TextView)$(R.id.pay_count);
            pay_count_tip = (TextView) $(R.id.pay_count_tip);
            pay_price = (TextView)$(R.id.pay_price);
            pay_good = (ImageView)$(R.id.pay_good);
            pay_sele_layout = (LinearLayout)$(R.id.pay_sele_layout);

        }

        @Override
        public void setData(final PayListResponse.DataBean.OptionsBean resultsBean) {
            super.setData(resultsBean);

            // Concatenating with an empty string turns the count into text, because setText with a
            // bare int is read as a string resource id.
            pay_count.setText(""+resultsBean.getCount());
            pay_price.setText(resultsBean.getPrice()+" $");

            pay_sele_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index moves before notifyDataSetChanged so that every row rebinds
                    // against the new choice, and the subclass is told last.
                    seleIndex=getPosition();
                    notifyDataSetChanged();
                    onItemClick(resultsBean);
                }
            });

            if(seleIndex==getPosition()){
                pay_sele_layout.setBackgroundResource(R.drawable.red_bt_6re);
                pay_count.setTextColor(Color.WHITE);
                pay_count_tip.setTextColor(Color.WHITE);
                pay_price.setTextColor(Color.WHITE);
            }else{
                pay_sele_layout.setBackgroundResource(R.drawable.gra_bt_6);
                pay_count.setTextColor(Color.BLACK);
                pay_count_tip.setTextColor(Color.BLACK);
                pay_price.setTextColor(Color.parseColor("#545454"));
            }

            // The pay_good badge shows only on the last row, and only while that row isn't chosen.
            // With 4 options and seleIndex 0, row 3 shows it; after a tap on row 3 no row shows
            // it.
            if(getPosition()==(getAllData().size()-1)&&getPosition()!=seleIndex){
                pay_good.setVisibility(View.VISIBLE);
            }else{
                pay_good.setVisibility(View.GONE);
            }
        }
    }
}
