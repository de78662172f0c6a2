/*
 * Shows a screen with a back button and a vertical list that uses CaiListAdapter inside an
 * EasyRecyclerView. Other screens open it through start, which packs a StudyContentInfo.DataBean
 * into the launch intent. onCreate inflates the layout and then wires the views in initView. The
 * back button finishes the activity, and taps on list items go to onItemClick by adapter position.
 */
package com.melrevik.dailymenu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.response.StudyContentInfo;
import com.melrevik.dailymenu.response.StudyUnitInfo;
import com.melrevik.dailymenu.ui.main.CaiListAdapter;

public class StudyListActivity extends BaseActivity implements View.OnClickListener, RecyclerArrayAdapter.OnItemClickListener {
    private StudyContentInfo.DataBean dataBean;
    private StudyUnitInfo studyUnitInfo;
    private ImageView back;
    private ImageView study_image;
    private EasyRecyclerView mEasyRecyclerView;
    private CaiListAdapter mWantAdapter;

    /**
     * The bean travels under the key "DATABEAN". It compiles only because DataBean matches one of
     * the putExtra overloads, such as Serializable or Parcelable.
     */
    public static void start(Context context, StudyContentInfo.DataBean dataBean) {
        Intent intent = new Intent(context, StudyListActivity.class);
        intent.putExtra("DATABEAN", dataBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_list);
        // This must run after setContentView. findViewById searches the inflated layout, and
        // before inflation every lookup would return null.
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        study_image = (ImageView) findViewById(R.id.study_image);
        mEasyRecyclerView = (EasyRecyclerView) findViewById(R.id.qarecycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The list needs a layout manager before it can lay out rows. LinearLayoutManager with its
        // defaults stacks them vertically.
        mEasyRecyclerView.setLayoutManager(linearLayoutManager);
        mWantAdapter = new CaiListAdapter(this);
        mEasyRecyclerView.setAdapter(mWantAdapter);
        // The listener is registered on the adapter rather than the view, so onItemClick gets the
        // adapter position of the tapped row.
        mWantAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    @Override
    public void onItemClick(int position) {

    }
}
