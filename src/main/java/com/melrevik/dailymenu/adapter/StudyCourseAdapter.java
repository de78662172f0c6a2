/*
 * Lists course units as collapsible rows and fills the open row with content tiles fetched from
 * the server. The adapter-wide openId names the unit whose row binds open. Tapping a row's expand
 * arrow sets openId and redraws every row, and each bind then either collapses its row or starts
 * getContentList for it. The Retrofit callback fills the row's GridLayout with
 * CourseItemContentView tiles and reports tile taps and load completion through StuClickListener.
 * The host must be a CourseListActivity, whose showProgress and hideProgress bracket each request.
 */
package com.melrevik.dailymenu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.response.StudyContentInfo;
import com.melrevik.dailymenu.response.StudyUnitInfo;
import com.melrevik.dailymenu.ui.CourseListActivity;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.CourseItemContentView;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudyCourseAdapter extends RecyclerArrayAdapter<StudyUnitInfo.DataBean> {

    private CourseListActivity mContext;
    /**
     * Holds a unit id, not a row position. It is 0 until set, so no row binds open unless some
     * unit has id 0.
     */
    private int openId=0;
    private StuClickListener stuClickListener;

    /**
     * Stores the id without redrawing. updateOpenId is the variant that also refreshes every row.
     */
    public void setOpenId(int openId) {
        this.openId = openId;
    }

    public void updateOpenId(int openId) {
        this.openId = openId;
        notifyDataSetChanged();
    }

    public void setStuClickListener(StuClickListener stuClickListener) {
        this.stuClickListener = stuClickListener;
    }

    public StudyCourseAdapter(CourseListActivity context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext, parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<StudyUnitInfo.DataBean> {

        private CourseListActivity mContext;
        private ImageView st_it_image;
        private TextView st_it_t1;
        private TextView st_it_t2;
        private ImageView cou_more;
        private ImageView cou_up;
        private GridLayout stu_data_gri;
        private FrameLayout stu_data_layout;
        private LinearLayout ll_item;
        /**
         * The unit this row shows now. A recycled row shows another unit, and a late reply for the
         * one it showed before is dropped.
         */
        private int unitId;
        public DownloadQAViewHolder(CourseListActivity context, ViewGroup parent) {
            super(parent, R.layout.item_course_study);
            mContext = context;
            stu_data_layout=(FrameLayout)$(R.id.stu_data_layout);
            stu_data_gri=(GridLayout)$(R.id.stu_data_gri);
            ll_item=(LinearLayout)$(R.id.ll_item);
            st_it_t1=(TextView)$(R.id.st_it_t1);
            st_it_t2=(TextView)$(R.id.st_it_t2);
            cou_more=(ImageView)$(R.id.cou_more);
            cou_up=(ImageView)$(R.id.cou_up);
        }

        /**
         * Loads the contents of unit id into this row's grid. The row position is passed on to the
         * listener. Progress is shown here and hidden by both callbacks. The grid is
         * cleared only when the answer has at least one item, so an empty answer leaves earlier
         * tiles in place. A reply that arrives after the row was rebound to another unit is dropped.
         */
        private void getContentList(int id, final int position){
            mContext.showProgress();
            Call<ResponseBody> call;
            // Logged-in users add their model id as a second argument; guests send only the unit
            // id.
            if(BaseApplication.getInstance().isLogin()){
                call = APIUtil.getApi().getContentList(String.valueOf(id),String.valueOf(BaseApplication.getInstance().getModel().getId()));
            }else {
                call = APIUtil.getApi().getContentList(String.valueOf(id));
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Progress is hidden before the stale check, so a dropped reply still closes
                    // the indicator opened for it.
                    mContext.hideProgress();
                    try {
                        if(id!=unitId){
                            return;
                        }
                        if(response.isSuccessful()){
                            // The body is read once as text and parsed with Gson. An empty body
                            // gives null and leaves the row unchanged.
                            String jsonStr = response.body().string();
                            StudyContentInfo info = new Gson().fromJson(jsonStr,StudyContentInfo.class);
                            if(info!=null&&info.getData()!=null&&info.getData().size()>0){
                                stu_data_gri.removeAllViews();
                                for (int i = 0; i <info.getData().size(); i++) {
                                    final StudyContentInfo.DataBean bean = info.getData().get(i);
                                    CourseItemContentView view=new CourseItemContentView(mContext,position,bean);
                                    // The loop counter isn't effectively final, so it is copied
                                    // into a final local, and each click listener captures its own
                                    // tile's index.
                                    final int tileIndex = i;
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(stuClickListener!=null){
                                                // The listener receives the row position, tile
                                                // index, unit id and the bean's unlocked flag.
                                                // Locked tiles are reported too, because the adapter
                                                // doesn't check the flag itself.
                                                stuClickListener.onItemClick(position,tileIndex,id,bean.isUnlocked());
                                            }
                                        }
                                    });
                                    stu_data_gri.addView(view);
                                }
                                // The content area is shown only after the tiles are added.
                                // onItemLoadEnd fires only on this path, never for an empty list
                                // or an error.
                                stu_data_layout.setVisibility(View.VISIBLE);
                                if(stuClickListener!=null){
                                    stuClickListener.onItemLoadEnd(position);
                                }
                            }
                        }else{
                            // A failed status expects a JSON error body, whose msg field is shown
                            // as a centered toast. A body that isn't JSON ends in the
                            // JSONException branch, which only logs.
                            String errorJsonStr = response.errorBody().string();
                            String msg = Utils.getJsonStrValue(new JSONObject(errorJsonStr),"msg");
                            ToastUtil.showInCenter(mContext,msg);
                        }
                    } catch (IOException e) {
                        LogUtil.d("",e);
                    } catch (JSONException e) {
                        LogUtil.d("",e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mContext.hideProgress();
                    ToastUtil.showInCenter(mContext, t.getMessage());
                }
            });
        }

        @Override
        public void setData(final StudyUnitInfo.DataBean resultsBean) {
            super.setData(resultsBean);
            // Recorded first, so a reply started for an earlier bind of this holder is recognised
            // as stale.
            unitId=resultsBean.getId();

            // Opening only moves openId and redraws the list. The fetch starts when this row binds
            // again with a matching id, and the row that was open before rebinds collapsed.
            cou_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cou_up.setVisibility(View.VISIBLE);
                    cou_more.setVisibility(View.GONE);
                    openId=resultsBean.getId();
                    notifyDataSetChanged();
                }
            });

            // Collapsing is local to this row and leaves openId unchanged, so a later full refresh
            // binds this row open again and fetches its content.
            cou_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stu_data_layout.setVisibility(View.GONE);
                    cou_up.setVisibility(View.GONE);
                    cou_more.setVisibility(View.VISIBLE);
                }
            });

            // Each bind of the open row starts a new request, so every refresh of the list
            // refetches that row's tiles.
            if(resultsBean.getId()!=openId){
                stu_data_layout.setVisibility(View.GONE);
                cou_up.setVisibility(View.GONE);
                cou_more.setVisibility(View.VISIBLE);
            }else{
                cou_up.setVisibility(View.VISIBLE);
                cou_more.setVisibility(View.GONE);
                getContentList(resultsBean.getId(),getPosition());
            }

            // Lessons are numbered one-based from the row position: position 0 shows Lesson-1 and
            // position 4 shows Lesson-5.
            st_it_t1.setText("Lesson-"+(getPosition()+1));
            st_it_t2.setText(resultsBean.getName());
        }
    }

    /**
     * onItemClick reports a tile tap. onItemLoadEnd fires after an open row's grid has been filled
     * with at least one tile.
     */
    public interface StuClickListener{
        void onItemClick(int position,int tileIndex,int unitId,boolean isUnlocked);
        void onItemLoadEnd(int position);
    }
}
