/*
 * Shows one course item: a cover image loaded by Glide, a lock icon shown while the item is
 * locked, and a select icon and a star icon that both mirror the item's collection flag. When a
 * logged-in user taps the select icon, the view toggles collection through the server. Removing a
 * collection first asks for confirmation in a dialog. On a success code the icons and the bean's
 * flag flip together and two EventBus events are posted; otherwise the server's message is shown
 * in a tip dialog.
 */
package com.melrevik.dailymenu.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.CollStatusEvent;
import com.melrevik.dailymenu.event.ReviewChangeEvent;
import com.melrevik.dailymenu.request.CollReq;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.StudyContentInfo;
import com.melrevik.dailymenu.ui.dialog.CancDialog;
import com.melrevik.dailymenu.ui.dialog.OKTipDialog;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseItemContentView extends FrameLayout {
    private Context mContext;
    private ImageView c_rad;
    private ImageView c_star;
    private ImageView c_luck;
    private ImageView c_content;
    /**
     * The same object the caller passed in, so the flag set after a successful toggle is visible
     * to anyone else holding this bean.
     */
    private StudyContentInfo.DataBean dataBean;

    public CourseItemContentView(@NonNull Context context, int position, StudyContentInfo.DataBean dataBean) {
        super(context);
        this.mContext = context;
        this.dataBean = dataBean;
        LayoutInflater.from(context).inflate(R.layout.view_course_it_content, this);
        c_rad = (ImageView) findViewById(R.id.c_rad);
        c_star = (ImageView) findViewById(R.id.c_star);
        c_luck = (ImageView) findViewById(R.id.c_luck);
        c_content = (ImageView) findViewById(R.id.c_content);

        Glide.with(getContext()).load(dataBean.getCover_image()).into(c_content);

        c_star.setImageResource(dataBean.isCollection() ? R.drawable.ic_s_stared : R.drawable.ic_s_star);
        c_rad.setImageResource(dataBean.isCollection() ? R.drawable.ic_selected : R.drawable.ic_select);
        // The lock overlay is hidden once the item is unlocked and shown otherwise.
        c_luck.setVisibility(dataBean.isUnlocked() ? GONE : VISIBLE);
        c_rad.setOnClickListener(new OnClickListener() {
            /**
             * 收藏 取消收藏
             *
             * @param view
             */
            @Override
            public void onClick(View view) {
                // Does nothing unless Utils.checkLogin reports a logged-in user; the user id sent
                // comes from the application's model.
                if (Utils.checkLogin(mContext)) {
                    if (dataBean.isCollection()) {
                        //显示取消对话框
                        new CancDialog(mContext) {
                            @Override
                            public void onClickNoOK() {
                                // Runs only when the confirm callback fires; the requested state
                                // is the negation of the flag read at that moment, which is false
                                // while the item is still collected.
                                doCollection(position, BaseApplication.getInstance().getModel().getId(), dataBean.getId(), dataBean.getText(), !dataBean.isCollection());

                            }
                        }.show();
                    } else {
                        doCollection(position, BaseApplication.getInstance().getModel().getId(), dataBean.getId(), dataBean.getText(), !dataBean.isCollection());

                    }
                }

            }
        });
    }

    /**
     * collection is the state being requested. The request carries its negation, the current
     * state, serialised by Gson as a UTF-8 JSON body.
     */
    private void doCollection(int position, int userId, int cid, String txt, final boolean collection) {
        CollReq collReq = new CollReq(userId, cid, !collection);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(collReq));
        APIUtil.getApi().collection(requestBody).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // Success needs both an HTTP 2xx and a body code of 0; a 2xx with any other
                    // code goes to the dialog with the body's own message.
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        // The icons show the opposite of dataBean's stored flag, which is the state
                        // just requested; dataBean then takes it, so the next tap toggles back.
                        c_star.setImageResource(!dataBean.isCollection() ? R.drawable.ic_s_stared : R.drawable.ic_s_star);
                        c_rad.setImageResource(!dataBean.isCollection() ? R.drawable.ic_selected : R.drawable.ic_select);
                        dataBean.setCollection(collection);
                        // ReviewChangeEvent carries no data, while CollStatusEvent carries the new
                        // state, the item id and its text for subscribers.
                        EventBus.getDefault().post(new ReviewChangeEvent());
                        EventBus.getDefault().post(new CollStatusEvent(collection, cid, txt));
                    } else {
                        // For a non-2xx reply the message is the msg field of the error body
                        // parsed as JSON; a parse error or null body is caught below and only
                        // logged, so no dialog appears.
                        new OKTipDialog(mContext, response.isSuccessful() ? response.body().getMsg()
                                : Utils.getJsonStrValue(new JSONObject(response.errorBody().string()), "msg")) {
                            @Override
                            public void onClickNoOK() {

                            }
                        }.show();
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }


    /**
     * Inflates no layout and leaves dataBean and every image field null, so only the
     * three-argument constructor builds a working item.
     */
    public CourseItemContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
