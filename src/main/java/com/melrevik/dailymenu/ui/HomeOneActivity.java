/*
 * Hosts one HomeHisFragment, built from a date string passed in the intent, inside the
 * study_center container. start() supplies the date, and close() lets callers holding this
 * activity finish it.
 */
package com.melrevik.dailymenu.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.ui.main.HomeHisFragment;

public class HomeOneActivity extends BaseActivity {
    private Fragment fragment;
    public static final String ONE_CAI_DATE = "ONE_STUDY_ID";
    private String mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onestudy);
        // A null date is passed on unchanged if the extra is absent.
        mDate = getIntent().getStringExtra(ONE_CAI_DATE);
        initView();
    }

    public static void start(Activity act, String date) {
        Intent intent = new Intent(act, HomeOneActivity.class);
        intent.putExtra(ONE_CAI_DATE, date);
        act.startActivity(intent);
    }

    private void initView(){
        FragmentTransaction trx = getFragmentManager().beginTransaction();
        fragment = HomeHisFragment.newInstance(mDate);
        trx.replace(R.id.study_center, fragment);
        // commitAllowingStateLoss commits even after state has been saved, accepting that this
        // replacement may be lost if the activity is restored.
        trx.commitAllowingStateLoss();
    }

    public void close() {
        finish();
    }
}
