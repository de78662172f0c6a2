/*
 * Record button for the study page: it shows an animated GIF and reports press and release to one
 * registered listener, leaving what happens on each to the caller.
 */
package com.melrevik.dailymenu.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melrevik.dailymenu.R;

/**
 * 自定义学习页面话筒按钮
 */


public class DoRecView extends FrameLayout {
    private TouchListener mTouchListener;
    private ImageView ad_recor;

    public DoRecView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_stu_reco, this);
        ad_recor = (ImageView) findViewById(R.id.ad_recor);
        // Loads the drawable as an animated GIF into the inner image.
        Glide.with(getContext()).load(R.drawable.ad_record_no).asGif().into(ad_recor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP reach the listener; moves, cancels and other actions are
        // dropped.
        int action = event.getAction(); //获取动作
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //进行动作
                if (mTouchListener != null) {
                    mTouchListener.onViewDown();
                    Log.d("DoRecView", "ACTION_DOWN");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchListener != null) {
                    mTouchListener.onViewUp();
                    Log.d("DoRecView", "ACTION_UP");
                }
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the gesture on this view so
        // the matching ACTION_UP is delivered; with no listener set, touches are still consumed.
        return true;
    }

    public void setmTouchListener(TouchListener mTouchListener) {
        this.mTouchListener = mTouchListener;
    }

    public interface TouchListener {
        void onViewDown();

        void onViewUp();
    }
}
