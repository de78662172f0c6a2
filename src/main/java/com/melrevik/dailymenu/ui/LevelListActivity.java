/*
 * Lists the study levels cached in BaseApplication and hands the chosen one back to the activity
 * that opened it. start() opens this screen with startActivityForResult under SELECT_LEVEL_REQ.
 * Tapping a level sets RESULT_OK with the level's id, name and index under the SELECT_LEVEL_* keys
 * and finishes, and CourseListActivity reads those extras in onActivityResult. The back button
 * finishes without setting a result, which the caller treats as no change.
 */
package com.melrevik.dailymenu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.adapter.LevelAdapter;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.response.StudyLevelInfo;

public class LevelListActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back;

    private EasyRecyclerView mEasyRecyclerView;
    private LevelAdapter mLevAdapter;

    private StudyLevelInfo studyLevelInfo;

    /**
     * Request code the caller compares against in onActivityResult to recognise this screen's
     * result.
     */
    public static final int SELECT_LEVEL_REQ = 0x12;
    public static final String SELECT_LEVEL_ID = "select_level_id";
    public static final String SELECT_LEVEL_INDEX = "select_level_index";
    public static final String SELECT_LEVEL_NAME = "select_level_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        // initView must run before addAll, because it creates mLevAdapter.
        initView();
        // Reads the level list cached in BaseApplication. Nothing is fetched here, so the list
        // shows whatever was stored last.
        studyLevelInfo = BaseApplication.getInstance().getStudyLevelInfo();
        mLevAdapter.addAll(studyLevelInfo.getData());
    }

    private void initView(){
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        mEasyRecyclerView = (EasyRecyclerView) findViewById(R.id.qarecycle);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mEasyRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Anonymous LevelAdapter subclass, so the adapter's item clicks are handled by its
        // onItemClick override.
        mLevAdapter = new LevelAdapter(this){
            @Override
            public void onItemClick(int levelId, String levelName, int levelIndex) {
                Intent intent = new Intent();
                intent.putExtra(SELECT_LEVEL_ID, levelId);
                intent.putExtra(SELECT_LEVEL_NAME, levelName);
                intent.putExtra(SELECT_LEVEL_INDEX, levelIndex);
                // The result must be set before finish() for the caller to receive these extras.
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        mEasyRecyclerView.setAdapter(mLevAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    public static void start(Activity act) {
        Intent intent = new Intent(act, LevelListActivity.class);
        act.startActivityForResult(intent, SELECT_LEVEL_REQ);
    }
}
