/*
 * Lists dishes with image, name, flavor and cuisine, plus actions to select, unselect, delete or
 * edit each one. Selection state lives in the SearchForInfo given to the constructor. Each bind
 * asks it whether the dish id is selected and shows either select_ta or select_ta_ed. Taps only
 * report to the OnItemselectedListener and change nothing themselves. updateItem is the method
 * here that edits the SearchForInfo list and redraws a single row.
 */
package com.melrevik.dailymenu.adapter;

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
import com.melrevik.dailymenu.response.SifangListResponse;
import com.melrevik.dailymenu.utils.GlideRoundTransform;

public class SifangListAdapter extends RecyclerArrayAdapter<SifangListResponse.ResultsBean> {

    private Context mContext;
    private OnItemselectedListener onItemselectedListener;
    /**
     * Kept by reference, so changes made to it elsewhere show at the next bind. When null, every
     * row shows as unselected.
     */
    private SearchForInfo searchForInfo;

    /**
     * addPosition is the row to redraw and caiId is the dish id. When isadd is true the id is
     * appended to the selected list; otherwise removeItem drops it. Only that row rebinds, so its
     * select buttons swap without redrawing the whole list.
     */
    public void updateItem(int addPosition, int caiId,boolean isadd){
       if(isadd){
           searchForInfo.getCaiZaoList().add(caiId);
           notifyItemChanged(addPosition);
       }else{
           searchForInfo.removeItem(caiId);
           notifyItemChanged(addPosition);
       }
    }

    public void setOnItemselectedListener(OnItemselectedListener onItemselectedListener) {
        this.onItemselectedListener = onItemselectedListener;
    }

    public SifangListAdapter(Context context,SearchForInfo info) {
        super(context);
        this.mContext = context;
        this.searchForInfo=info;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext, parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<SifangListResponse.ResultsBean> {

        private Context mContext;
        private TextView select_ta;
        private TextView select_ta_ed;
        private ImageView cai_image;
        private TextView cai_name;
        private TextView cai_kouwei;
        private TextView cai_nandu;
        private TextView select_del;

        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_sifanglist);
            mContext = context;
            select_ta=(TextView)$(R.id.select_ta);
            select_ta_ed=(TextView)$(R.id.select_ta_ed);
            cai_image=(ImageView)$(R.id.cai_image);
            cai_name=(TextView)$(R.id.cai_name);
            cai_kouwei=(TextView)$(R.id.cai_kouwei);
            cai_nandu=(TextView)$(R.id.cai_nandu);
            select_del=(TextView)$(R.id.select_del);
        }

        @Override
        public void setData(final SifangListResponse.ResultsBean bean) {
            super.setData(bean);

            // With no image URL the view is made invisible rather than gone, so the row keeps its
            // layout. The other branch makes it visible again, because a recycled row may have
            // been hidden before.
            if(bean==null||bean.getImage()==null||bean.getImage().isEmpty()){
                cai_image.setVisibility(View.INVISIBLE);
            }else{
                // CenterCrop runs first, so GlideRoundTransform works on an image already cropped
                // to fill the view.
                Glide.with(getContext())
                        .load(bean.getImage())
                        .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(), 8))
                        .into(cai_image);
                cai_image.setVisibility(View.VISIBLE);
            }

            cai_name.setText(bean.getName());
            // Each detail line puts a fixed label in front of the flavor or cuisine value from the
            // bean.
            cai_kouwei.setText("口味："+bean.getFlavor());
            cai_nandu.setText("菜系："+bean.getCuisine());

            select_ta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemselectedListener!=null){
                        // getAdapterPosition is read when the tap happens, so the listener gets
                        // the row's current position even after items above it have moved.
                        onItemselectedListener.onItemSelect(getAdapterPosition(),bean);
                    }
                }
            });

            select_ta_ed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemselectedListener!=null){
                        onItemselectedListener.onItemUnSelect(getAdapterPosition(),bean);
                    }
                }
            });

            select_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemselectedListener!=null){
                        onItemselectedListener.onItemRemove(getAdapterPosition(),bean);
                    }
                }
            });

            // A tap on the row outside the three action views reports an edit, because those views
            // consume their own clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemselectedListener!=null){
                        onItemselectedListener.onItemEdit(getAdapterPosition(),bean);
                    }
                }
            });

            // Exactly one of the two select views is visible in each row, chosen by the shared
            // selection list.
            if(searchForInfo!=null&&searchForInfo.isSelect(bean.getId())){
                select_ta_ed.setVisibility(View.VISIBLE);
                select_ta.setVisibility(View.GONE);
            }else{
                select_ta_ed.setVisibility(View.GONE);
                select_ta.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnItemselectedListener{
        void onItemSelect(int adapterPosition, SifangListResponse.ResultsBean bean);
        void onItemUnSelect(int adapterPosition, SifangListResponse.ResultsBean bean);
        void onItemEdit(int adapterPosition, SifangListResponse.ResultsBean bean);
        void onItemRemove(int adapterPosition, SifangListResponse.ResultsBean bean);
    }


}
