/*
 * Binds search results to rows showing an image, the name, nutrition, flavor and difficulty, plus
 * two toggle buttons. Which button shows depends on whether the item's id is selected in the
 * SearchForInfo passed to the constructor; that same object reference is read and changed here. A
 * button tap reports to OnItemselectedListener with the row position and item. updateItem is the
 * method that changes the selection in SearchForInfo and then rebinds the row so the buttons flip.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.model.SearchForInfo;
import com.melrevik.dailymenu.response.SearchResponse;
import com.melrevik.dailymenu.utils.GlideRoundTransform;

public class SearchListAdapter extends RecyclerArrayAdapter<SearchResponse.DataBean.ResultsBean> {
    private Context mContext;
    private int type                   = 0;
    private SearchForInfo searchForInfo;
    private String msearchText          = "";


    public SearchListAdapter(Context context,int type,SearchForInfo searchForInfo) {
        super(context);
        mContext = context;
        this.type = type;
        this.searchForInfo = searchForInfo;
    }

    public void setSearchText(String searchContent){
       msearchText = searchContent;
    }

    /**
     * Selecting appends itemId to the caiZao list, and deselecting calls removeItem.
     * notifyItemChanged makes setData run again for that row, and setData reads the new selection
     * to choose which button to show.
     */
    public void updateItem(int position,int itemId,boolean select){
        if (select){
            this.searchForInfo.getCaiZaoList().add(itemId);
            notifyItemChanged(position);
        }else {
            this.searchForInfo.removeItem(itemId);
            notifyItemChanged(position);
        }
    }

    public void setOnItemselectedListener(OnItemselectedListener onItemselectedListener) {
        this.onItemselectedListener = onItemselectedListener;
    }

    private OnItemselectedListener onItemselectedListener;

    /**
     * select_ta, shown while the id is not selected, fires onItemUnSelect. select_ta_ed, shown
     * while it is selected, fires onItemSelect.
     */
    public interface OnItemselectedListener {
        void onItemUnSelect(int position,SearchResponse.DataBean.ResultsBean item);
        void onItemSelect(int position,SearchResponse.DataBean.ResultsBean item);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext, parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<SearchResponse.DataBean.ResultsBean> {

        private Context mContext;
        private ImageView cai_image;
        private TextView cai_name;
        private TextView cai_kouwei;
        private TextView cai_yingyang;
        private TextView cai_nandu;
        private TextView select_ta;
        private TextView select_ta_ed;

        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_user_search);
            mContext = context;
            select_ta = $(R.id.select_ta);
            select_ta_ed = $(R.id.select_ta_ed);
            cai_image =  $(R.id.cai_image);
            cai_name =  $(R.id.cai_name);
            cai_kouwei =  $(R.id.cai_kouwei);
            cai_yingyang =  $(R.id.cai_yingyang);
            cai_nandu =  $(R.id.cai_nandu);
        }

        @Override
        public void setData(final SearchResponse.DataBean.ResultsBean response) {
            super.setData(response);

            // The image is center-cropped first and then given corners of radius 8, so the
            // rounding applies to the cropped bitmap.
            Glide.with(getContext()).load(response.getImage())
                    .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(), 8))
                    .into(cai_image);

            cai_name.setText(response.getName());
            // Each value is shown after a fixed text label.
            cai_yingyang.setText("营养："+response.getNutrition());
            cai_kouwei.setText("口味："+response.getFlavor());
            cai_nandu.setText("难度："+response.getDifficulty());

            // The listeners are attached again on every bind so that they capture this row's item.
            // getAdapterPosition is read when the tap happens, so it gives the row's current
            // place, or RecyclerView.NO_POSITION (-1) while the row is being removed.
            select_ta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemselectedListener != null){
                        onItemselectedListener.onItemUnSelect(getAdapterPosition(),response);
                    }
                }
            });

            select_ta_ed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemselectedListener != null){
                        onItemselectedListener.onItemSelect(getAdapterPosition(),response);
                    }
                }
            });

            // A null SearchForInfo counts as not selected. Exactly one of the two buttons is
            // visible after each bind.
            if (searchForInfo != null && searchForInfo.isSelect(response.getId())){
                select_ta_ed.setVisibility(View.VISIBLE);
                select_ta.setVisibility(View.GONE);
            }else {
                select_ta.setVisibility(View.VISIBLE);
                select_ta_ed.setVisibility(View.GONE);
            }

        }
    }
}
