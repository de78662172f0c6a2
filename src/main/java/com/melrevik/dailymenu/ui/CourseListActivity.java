/*
 * Shows the units of one study level as a list and scrolls to the unit whose id is opId. There are
 * two ways in. With start() and a level index, the units come from the list cached in
 * BaseApplication. With start2() and a level id, the level's position is looked up in the cached
 * level list, and the units are fetched from the server and written back to that cache. Tapping an
 * unlocked unit posts an OpenStuEvent and closes this screen, while a locked unit leads to
 * UnlockListActivity. The lev_view button opens LevelListActivity for a result, and the chosen
 * level's units are then reloaded through getUnitLis. The activity is registered with EventBus
 * from onCreate until onDestroy.
 */
package com.melrevik.dailymenu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.adapter.StudyCourseAdapter;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.CloseActivityEvent;
import com.melrevik.dailymenu.event.OpenStuEvent;
import com.melrevik.dailymenu.event.UnlockEvent;
import com.melrevik.dailymenu.response.StudyLevelInfo;
import com.melrevik.dailymenu.response.StudyUnitInfo;
import com.melrevik.dailymenu.ui.pay.UnlockListActivity;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CourseListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView lev_view;
    private TextView title;

    private EasyRecyclerView mEasyRecyclerView;
    private StudyCourseAdapter mWantAdapter;

    private StudyUnitInfo studyUnitInfo;
    /**
     * Intent extra keys shared by start(), start2() and onCreate.
     */
    private static String OPEN_ID = "OPEN_ID";
    private static String MAIN_LEV_INDEX = "MAIN_LEV_INDEX";

    /**
     * Id of the unit to scroll to, matched against unit ids in initData and getUnitLis2 and passed
     * to the adapter.
     */
    private int opId;
    private int levIndex;

    /**
     * A value of 0 means no level id was given. onActivityResult sets it, so a later rebuild
     * fetches the chosen level.
     */
    private int levId = 0;
    private static String MAIN_LEV_ID = "MAIN_LEV_ID";
    /**
     * Position of the unit with id opId in the current list. It is not reset, so if no id matches
     * it keeps its earlier value, which starts at 0.
     */
    private int openIndex = 0;

    /**
     * The second argument is a zero-based level index. MAIN_LEV_ID is left
     * unset, so initData() takes the cached branch.
     */
    public static void start(Context act, int levIndex, int opId) {
        Intent intent = new Intent(act, CourseListActivity.class);
        intent.putExtra(OPEN_ID, opId);
        intent.putExtra(MAIN_LEV_INDEX, levIndex);
        act.startActivity(intent);
    }
    /**
     * Passes a level id instead of an index. A nonzero id sends initData down the network branch.
     * An id of 0 would take the cached branch, like start().
     */
    public static void start2(Context act, int levId, int opId) {
        Intent intent = new Intent(act, CourseListActivity.class);
        intent.putExtra(OPEN_ID, opId);
        intent.putExtra(MAIN_LEV_ID, levId);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        // Registered before any data loads, so UnlockEvent and CloseActivityEvent reach this
        // instance until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        opId = getIntent().getIntExtra(OPEN_ID, 0);
        levIndex = getIntent().getIntExtra(MAIN_LEV_INDEX, 0);
        levId = getIntent().getIntExtra(MAIN_LEV_ID, 0);
        // initView has to run first, because initData writes to title, the adapter and the
        // recycler view that initView creates.
        initView();
        initData();
    }

    private void initData(){
        if (levId == 0) {
            // levIndex is zero-based, so index 0 shows "Level 1".
            title.setText("Level "+(levIndex + 1));
            // The units shown are whatever list BaseApplication last cached, with no check that it
            // belongs to this level.
            studyUnitInfo = BaseApplication.getInstance().getStudyUnitInfo();
            mWantAdapter.addAll(studyUnitInfo.getData());
            // Linear search by id. For example, units with ids 7, 9 and 12 and an opId of 9 give
            // an openIndex of 1.
            for (int i = 0; i < studyUnitInfo.getData().size(); i++) {
                if (studyUnitInfo.getData().get(i).getId() == opId) {
                    openIndex = i;
                    break;
                }
            }
            mEasyRecyclerView.scrollToPosition(openIndex);
        } else {
            StudyLevelInfo mStudyLevelInfo = BaseApplication.getInstance().getStudyLevelInfo();
            if (mStudyLevelInfo != null) {
                List<StudyLevelInfo.DataBean> mData = mStudyLevelInfo.getData();
                // The title and levIndex come from the level's position in the cached level list;
                // the third entry shows "Level 3". If the cache is null or the id isn't found, the
                // title stays as the layout set it and levIndex stays 0.
                for (int i = 0; i < mData.size(); i++) {
                    if (levId == mData.get(i).getId()) {
                        levIndex = i;
                        title.setText("Level " + (i + 1));
                        break;
                    }
                }
            }
            // Asynchronous: the list stays empty until the callback in getUnitLis2 fills it.
            getUnitLis2(levId);
        }
    }

    private void initView(){
        back = (ImageView) findViewById(R.id.back);
        lev_view = (TextView) findViewById(R.id.lev_view);
        title = (TextView) findViewById(R.id.title);

        findViewById(R.id.sear_la).setOnClickListener(this);
        back.setOnClickListener(this);
        lev_view.setOnClickListener(this);

        mEasyRecyclerView = (EasyRecyclerView) findViewById(R.id.qarecycle);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mEasyRecyclerView.setLayoutManager(mLinearLayoutManager);
        mWantAdapter = new StudyCourseAdapter(this);
        mEasyRecyclerView.setAdapter(mWantAdapter);
        mWantAdapter.setStuClickListener(new StudyCourseAdapter.StuClickListener() {
            @Override
            public void onItemClick(int index, int itemIndex, int unitId, boolean isUnlock) {
                if (isUnlock) {
                    // Sends the current levIndex and the two positions the adapter reports, then
                    // closes this screen so whoever receives the event can open that unit.
                    OpenStuEvent event = new OpenStuEvent(levIndex, index, itemIndex);
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    // The unlock screen opens for the tapped unit's id only if Utils.checkLogin
                    // passes.
                    if (Utils.checkLogin(CourseListActivity.this)) {
                        UnlockListActivity.start(CourseListActivity.this, unitId);
                    }
                }

            }

            @Override
            public void onItemLoadEnd(final int index) {
                // Waits 500 ms before scrolling to the position the adapter reports when an item
                // finishes loading.
                mEasyRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEasyRecyclerView.scrollToPosition(index);
                    }
                }, 500);
            }
        });
        // The adapter gets opId before any data is added. initData fills it afterwards.
        mWantAdapter.setOpenId(opId);
        mWantAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.lev_view) {
            // LevelListActivity.start uses startActivityForResult, so the chosen level comes back
            // in onActivityResult.
            LevelListActivity.start(this);
        }
    }

    /**
     * Initial network load for the start2 path. It appends units without clearing the adapter,
     * then scrolls to opId's unit.
     */
    private void getUnitLis2(int levelId) {
        APIUtil.getApi().getUnitList(String.valueOf(levelId)).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // The body stream is read in full once here, and the Gson parse works on
                        // that string.
                        String body = response.body().string();
                        StudyUnitInfo info = new Gson().fromJson(body, StudyUnitInfo.class);
                        // Replaces the application-wide unit cache, which the start() path and
                        // LevelListActivity's caller later read.
                        BaseApplication.getInstance().setStudyUnitInfo(info);
                        studyUnitInfo = info;
                        mWantAdapter.addAll(studyUnitInfo.getData());
                        for (int i = 0; i < studyUnitInfo.getData().size(); i++) {
                            if (studyUnitInfo.getData().get(i).getId() == opId) {
                                openIndex = i;
                                break;
                            }
                        }
                        mEasyRecyclerView.scrollToPosition(openIndex);
                    } else {
                        // On a non-2xx response the "msg" field of the error body is toasted. IO
                        // and JSON errors are only logged, and onFailure() shows the error, so a
                        // network failure leaves the list unchanged.
                        String body = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(body);
                        String msg = Utils.getJsonStrValue(jsonObject, "msg");
                        ToastUtil.showInCenter(CourseListActivity.this, msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The throwable's message is shown as is, and the list is left unchanged.
                ToastUtil.showInCenter(CourseListActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Used when switching level: it clears the adapter before adding, so the old level's units are
     * not kept. It does not scroll. With openFirst, the first unit is marked open.
     */
    private void getUnitLis(int levelId, final boolean openFirst) {
        // Same request and error handling as getUnitLis2, but it replaces the list rather than
        // appending and scrolling.
        APIUtil.getApi().getUnitList(String.valueOf(levelId)).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        StudyUnitInfo info = new Gson().fromJson(body, StudyUnitInfo.class);
                        // As in getUnitLis2, the shared unit cache now holds the newly selected
                        // level's units.
                        BaseApplication.getInstance().setStudyUnitInfo(info);
                        studyUnitInfo = info;
                        mWantAdapter.clear();
                        mWantAdapter.addAll(studyUnitInfo.getData());
                        if (openFirst) {
                            // Requires a non-empty unit list. The first unit's id becomes the
                            // adapter's open id, in place of opId.
                            mWantAdapter.updateOpenId(studyUnitInfo.getData().get(0).getId());
                        }
                    } else {
                        String body = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(body);
                        String msg = Utils.getJsonStrValue(jsonObject, "msg");
                        ToastUtil.showInCenter(CourseListActivity.this, msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showInCenter(CourseListActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Rebuilds the list after an unlock, unless this screen is already closing. The units shown are
     * cleared first, as initData adds them again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnlockEvent event) {
        LogUtil.d("获取附近城市");
        if (!isFinishing()) {
            mWantAdapter.clear();
            // With levId 0 this re-reads the cached units. After a level was chosen in
            // onActivityResult, levId is nonzero and the units are fetched again through
            // getUnitLis2.
            initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseActivityEvent event) {
        LogUtil.d("获取附近城市");
        if (!isFinishing()) {
            // Compares full class names, so only an event naming
            // com.melrevik.dailymenu.ui.CourseListActivity closes this screen; any other name is
            // ignored.
            if (event.getActivityName().equals(CourseListActivity.class.getName())) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching a destroyed instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving LevelListActivity with back sets no RESULT_OK, so the current level stays as it
        // is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == LevelListActivity.SELECT_LEVEL_REQ) {
            // A missing index extra defaults to the current levIndex, which counts as no level
            // change.
            int levelId = data.getIntExtra(LevelListActivity.SELECT_LEVEL_ID, 0);
            int levelIndex = data.getIntExtra(LevelListActivity.SELECT_LEVEL_INDEX, levIndex);
            // Example: current index 2 and selected index 2 give false, so the units reload but
            // the open unit is not changed. Selected index 3 gives true.
            boolean newLevel = levelIndex != levIndex;
            if (newLevel) {
                // On a level change, the list jumps to the top, and getUnitLis marks the new
                // level's first unit open once its units arrive.
                mEasyRecyclerView.scrollToPosition(0);
            }
            // Assigned after the comparison above, which needs the previous index. levId follows, so
            // a later initData loads the level shown.
            levIndex = levelIndex;
            levId = levelId;
            String levelName = data.getStringExtra(LevelListActivity.SELECT_LEVEL_NAME);
            getUnitLis(levelId, newLevel);
            // The title shows the level name sent back by LevelListActivity, not the "Level N"
            // text initData builds.
            title.setText(levelName);
        }
    }
}
