/*
 * Binds collection entries to rows whose layout depends on the type set in the constructor. Type 0
 * hides the separator and level and shows the creation time in col_tag; any other type shows the
 * separator and level and hides col_tag. Every row shows the title, shows a lock icon while the
 * entry is not unlocked, and reports taps on its star to StarClickListener.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.UserCollectionResponse;

public class UserCollectionListAdapter extends RecyclerArrayAdapter<UserCollectionResponse.DataBean.ResultsBean> {
    private Context mContext;
    private int type                   = 0;


    public UserCollectionListAdapter(Context context,int type) {
        super(context);
        mContext = context;
        this.type = type;
    }

    public void setSrarClickListener(StarClickListener srarClickListener) {
        this.starClickListener = srarClickListener;
    }

    private StarClickListener starClickListener;


    /**
     * Receives the row position, the id of the entry's content, the entry title as tag, and the
     * star flag.
     */
    public interface StarClickListener {
        void onStarClick(int position,int id,String tag,boolean isStar);
    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext, parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<UserCollectionResponse.DataBean.ResultsBean> {

        private Context mContext;
        private View col_line;
        private TextView coll_lev;
        private TextView col_text;
        private TextView col_fanyi;
        private TextView col_tag;
        private ImageView coll_luck;
        private ImageView coll_star;

        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_my_collection);
            mContext = context;
            col_line = $(R.id.col_line);
            coll_lev = $(R.id.coll_lev);
            col_text = $(R.id.col_text);
            col_fanyi =  $(R.id.col_fanyi);
            col_tag = $(R.id.col_tag);
            coll_luck =  $(R.id.coll_luck);
            coll_star =  $(R.id.coll_star);
        }

        @Override
        public void setData(final UserCollectionResponse.DataBean.ResultsBean response) {
            super.setData(response);
            // In type 0 the creation time fills col_tag. Other types leave col_tag hidden and do
            // not set its text.
            if (type == 0){
                col_line.setVisibility(View.GONE);//隐藏星级和等级分割线
                coll_lev.setVisibility(View.GONE);
                col_tag.setVisibility(View.VISIBLE);
                col_tag.setText(response.getCreate_time());
            }else {
                col_line.setVisibility(View.VISIBLE);
                coll_lev.setVisibility(View.VISIBLE);
                col_tag.setVisibility(View.GONE);
            }

            col_fanyi.setText(response.getTitle());
            // The lock icon is visible only while isUnlocked is false.
            coll_luck.setVisibility(response.isUnlocked()?View.GONE:View.VISIBLE);
            coll_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (starClickListener != null){
                        // The listener is attached again on each bind to capture this entry.
                        // getPosition gives the holder's position, and isStar is always passed as
                        // false from this tap.
                        starClickListener.onStarClick(getPosition(),response.getContent().getId(),response.getTitle(),false);
                    }
                }
            });
        }
    }
}
