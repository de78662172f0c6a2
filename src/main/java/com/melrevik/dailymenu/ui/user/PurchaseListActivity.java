/*
 * Lists the signed-in user's purchase records page by page and opens the course for a tapped
 * lesson purchase. initView sets up the recycler and adapter and requests page 1; later pages are
 * requested by onLoadMore through the same getRecordList, which clears the adapter only for page 1
 * and appends otherwise. mDtePage and dateHasMore are updated from each successful reply and steer
 * the next load-more. Tapping a record of product type 1 first fetches that lesson's details to
 * learn its course id, then opens the course screen with both ids.
 */
package com.melrevik.dailymenu.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.response.LessonListInfo;
import com.melrevik.dailymenu.response.UserPurchaseResponse;
import com.melrevik.dailymenu.ui.CourseListActivity;
import com.melrevik.dailymenu.ui.main.PurchaseListAdapter;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseListActivity extends BaseActivity implements View.OnClickListener,
        RecyclerArrayAdapter.OnLoadMoreListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, PurchaseListActivity.class);
        context.startActivity(intent);
    }

    private ImageView back;
    private EasyRecyclerView mDateRecyclerView;
    private PurchaseListAdapter mDateAdapter;
    private int mIndex = 0;
    private UserPurchaseResponse collLess;
    /**
     * The most recent successful page reply. It is replaced on every page, so it holds only the
     * last page, not the accumulated list.
     */
    private UserPurchaseResponse collDate;
    /**
     * The last page loaded, counting from 1. Load-more asks for the page after it.
     */
    private int mDtePage = 1;
    /**
     * Starts true; once a reply reports no next page it turns false and load-more stops
     * requesting.
     */
    private boolean dateHasMore = true;
    /**
     * Empty-state view, shown when there is nothing to list or a request fails.
     */
    private LinearLayout col_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        mDateRecyclerView = (EasyRecyclerView) findViewById(R.id.coll_date_recycle);
        col_empty = (LinearLayout) findViewById(R.id.col_empty);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mDateRecyclerView.setLayoutManager(manager);
        mDateAdapter = new PurchaseListAdapter(this, 0);
        // setMore attaches view_more as the list footer and makes this activity's onLoadMore the
        // handler when it is reached.
        mDateAdapter.setMore(R.layout.view_more, this);

        mDateAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter holds the records of every loaded page, in the positions tapped.
                UserPurchaseResponse.DataBean.ResultsBean resultsBean = mDateAdapter.getItem(position);
                // Only records with product type 1 open anything; other types ignore the tap. The
                // record's product id is used as the lesson id.
                if (resultsBean.getProduct_type() == 1) {
                    int lesson_id = resultsBean.getProduct_id();
                    getUnitLis(lesson_id);
                }
            }
        });
        mDateRecyclerView.setAdapter(mDateAdapter);

        back.setOnClickListener(this);

        // The first request happens here with mDtePage still 1, so the initial list is page 1 and
        // replaces any adapter content.
        getRecordList(mDtePage, mIndex);
    }

    private void getUnitLis(int lesson_id) {
        // The first argument is sent empty and the lesson id as a string; the reply's course id
        // plus the same lesson id open the course screen.
        APIUtil.getApi().getLessonList("", lesson_id + "").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {

                        String json = response.body().string();
                        LessonListInfo lessonListInfo = new Gson().fromJson(json, LessonListInfo.class);
                        int courseId = lessonListInfo.getData().getCourse().getId();
                        CourseListActivity.start2(PurchaseListActivity.this, courseId, lesson_id);
                    } else {
                        String json = response.errorBody().string();
                        JSONObject object = new JSONObject(json);
                        String msg = Utils.getJsonStrValue(object, "msg");
                        ToastUtil.showInCenter(PurchaseListActivity.this, msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void getRecordList(int page, int index) {
        // The user id comes from the application's stored model, so this screen needs a signed-in
        // user with a model set.
        APIUtil.getApi().getRecordList(
                String.valueOf(BaseApplication.getInstance().getModel().getId()),
                String.valueOf(page))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Hidden before any parsing, so an error reply or a caught exception
                            // still clears the progress.
                            hideProgress();
                            if (response.isSuccessful()) {
                                String json = response.body().string();
                                UserPurchaseResponse purchaseResponse = new Gson().fromJson(json, UserPurchaseResponse.class);
                                if (purchaseResponse.getCode() == 0) {
                                    collDate = purchaseResponse;
                                    // mDtePage advances only for pages that arrived with code 0,
                                    // so a failed load-more asks for the same page again. Example:
                                    // pages 1 and 2 loaded, page 3 fails, the next load-more
                                    // requests page 3 again.
                                    mDtePage = page;
                                    // Page 1 replaces the list; any later page is appended after
                                    // the rows already shown.
                                    if (page == 1) {
                                        mDateAdapter.clear();
                                    }
                                    // A has_next of false stops the footer, and onLoadMore then
                                    // sends no further requests.
                                    dateHasMore = collDate.getData().getHas_next();
                                    if (!dateHasMore) {
                                        mDateAdapter.stopMore();
                                    }
                                    // An empty page shows the empty view only when no earlier page
                                    // left rows in the list; a non-empty page hides it.
                                    if (collDate.getData().getResults() == null
                                            || collDate.getData().getResults().size() == 0) {
                                        col_empty.setVisibility(mDateAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                                    } else {
                                        mDateAdapter.addAll(collDate.getData().getResults());
                                        col_empty.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A reply with a nonzero code shows its msg and the empty view
                                    // even when earlier pages' rows remain.
                                    ToastUtil.showInCenter(PurchaseListActivity.this, purchaseResponse.getMsg());
                                    col_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                col_empty.setVisibility(View.VISIBLE);
                                String json = response.errorBody().string();
                                JSONObject object = new JSONObject(json);
                                String msg = Utils.getJsonStrValue(object, "msg");
                                ToastUtil.showInCenter(PurchaseListActivity.this, msg);
                            }
                        } catch (IOException e) {
                            LogUtil.d("", e);
                        } catch (JSONException e) {
                            LogUtil.d("", e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network failures show the throwable's message only; the list and the
                        // empty view stay as they were.
                        ToastUtil.showInCenter(PurchaseListActivity.this, t.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // No request is made once the server has reported no next page. The page number is
        // advanced only when that page arrives.
        if (dateHasMore) {
            getRecordList(mDtePage + 1, mIndex);
        } else {
            mDateAdapter.stopMore();
        }
    }
}
