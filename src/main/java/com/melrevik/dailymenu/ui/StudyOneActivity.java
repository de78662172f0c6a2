/*
 * Shows the whole study page, set up by its own layout. start carries an integer id in the launch
 * intent under ONE_STUDY_ID, and onCreate reads it back into mId. close lets code holding this
 * activity finish it.
 */
package com.melrevik.dailymenu.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseActivity;

/*
学习整体展示页面
 */
public class StudyOneActivity extends BaseActivity {
    public static final String ONE_STUDY_ID = "ONE_STUDY_ID";
    private int mId = 0;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onestudy);
        // If the extra is missing, getIntExtra returns the default 0, so mId is 0 both when no id
        // was sent and when 0 was sent.
        mId = getIntent().getIntExtra(ONE_STUDY_ID, 0);
        initView();
    }

    public static void start(Activity context, int id) {
        Intent intent = new Intent(context, StudyOneActivity.class);
        intent.putExtra(ONE_STUDY_ID, id);
        context.startActivity(intent);
    }

    public void close() {
        finish();
    }

    private void initView() {
    }
}
