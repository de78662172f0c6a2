/*
 * Lists the user's collected items in two tabs, order 0 and order 1, each with its own list view,
 * adapter, last page, has-more flag and latest response. initView requests page 1 of both tabs at
 * once. The tab headers switch which list is visible and set mIndex, and onLoadMore reads it to
 * decide which tab gets its next page. Tapping an item's star asks for confirmation, then
 * cancelCollection removes the item on the server and reloads both tabs from page 1.
 */
package com.melrevik.dailymenu.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.request.CollReq;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.UserCollectionResponse;
import com.melrevik.dailymenu.ui.dialog.CancDialog;
import com.melrevik.dailymenu.ui.main.UserCollectionListAdapter;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Describle :展示用户收藏----
 * 分为两个标签页（order 0 / order 1），各自分页加载
 */
public class UserCollectionActivity extends BaseActivity implements View.OnClickListener,
        RecyclerArrayAdapter.OnLoadMoreListener {
    private ImageView back, tag_img_date, tag_img_les;
    private TextView tag_date, tag_les;
    private FrameLayout co_tag_date, co_tag_les;
    private EasyRecyclerView mDateRecyclerView, mLessRecyclerView;
    /**
     * The latest page response of each tab. Each new page overwrites it, so it never holds the
     * full list, which lives in the adapter.
     */
    private UserCollectionResponse collDate, collLess;
    private UserCollectionListAdapter mDateAdapter, mLessAdapter;
    private LinearLayout col_empty;

    /**
     * The visible tab, 0 or 1. The tab clicks set it, and onLoadMore uses it to choose which list
     * to page.
     */
    private int mIndex = 0;
    /**
     * The last page loaded of each tab, counting from 1. Each advances only when its next page
     * arrives, so a failed request is asked for again.
     */
    private int mDtePage = 1, mLessPage = 1;
    /**
     * Copied from each response's has_next. Once false, onLoadMore stops asking for that tab until
     * a page-1 reload sets it again.
     */
    private boolean lessHasMore = true, dateHasMore = true;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserCollectionActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        tag_date = findViewById(R.id.tag_date);
        tag_les = findViewById(R.id.tag_les);
        tag_img_date = findViewById(R.id.tag_img_date);
        tag_img_les = findViewById(R.id.tag_img_les);
        co_tag_date = findViewById(R.id.co_tag_date);
        co_tag_les = findViewById(R.id.co_tag_les);
        mDateRecyclerView = findViewById(R.id.coll_date_recycle);
        mLessRecyclerView = findViewById(R.id.coll_less_recycle);
        col_empty = findViewById(R.id.col_empty);

        mDateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLessRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The second argument matches the order value each list is loaded with.
        mDateAdapter = new UserCollectionListAdapter(this, 0);
        mLessAdapter = new UserCollectionListAdapter(this, 1);
        // The star removes the item from the collection after the same confirmation the course
        // tiles use.
        UserCollectionListAdapter.StarClickListener starClickListener = new UserCollectionListAdapter.StarClickListener() {
            @Override
            public void onStarClick(int position, int id, String tag, boolean isStar) {
                new CancDialog(UserCollectionActivity.this) {
                    @Override
                    public void onClickNoOK() {
                        cancelCollection(id);
                    }
                }.show();
            }
        };
        // One listener serves both lists, so a removal from either tab reloads both.
        mDateAdapter.setSrarClickListener(starClickListener);
        mLessAdapter.setSrarClickListener(starClickListener);

        // Installs the footer that calls this activity's onLoadMore when the user scrolls to the
        // end.
        mDateAdapter.setMore(R.layout.view_more, this);
        mLessAdapter.setMore(R.layout.view_more, this);
        mDateRecyclerView.setAdapter(mDateAdapter);
        mLessRecyclerView.setAdapter(mLessAdapter);

        back.setOnClickListener(this);
        co_tag_date.setOnClickListener(this);
        co_tag_les.setOnClickListener(this);
        getMyCollection(mDtePage, 0);
        getMyCollection(mLessPage, 1);
    }

    /**
     * Requests one page of one tab, sending user id, order and page as strings. On body code 0 the
     * response goes to the tab named by order. Page 1 clears that adapter first, so a reload
     * replaces the rows, and later pages append. Any other body code toasts its msg, and an HTTP
     * error toasts the msg from the JSON error body.
     */
    private void getMyCollection(int page, int order) {
        APIUtil.getApi().getMyCollection(String.valueOf(BaseApplication.getInstance().getModel().getId()), String.valueOf(order), String.valueOf(page)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Runs on every answered response, before parsing. onFailure does not call it.
                    hideProgress();
                    if (response.isSuccessful()) {

                        String res = response.body().string();
                        UserCollectionResponse collection = new Gson().fromJson(res, UserCollectionResponse.class);
                        if (collection.getCode() == 0) {
                            if (order == 0) {
                                collDate = collection;
                                // The page is recorded only after it has arrived. For example, if
                                // page 3 fails, mDtePage stays 2 and the next load-more asks for
                                // page 3 again.
                                mDtePage = page;

                                if (page == 1) {
                                    mDateAdapter.clear();
                                }
                                // For example, a page with has_next false sets dateHasMore false
                                // and stops the footer, so scrolling to the end no longer calls
                                // getMyCollection for tab 0.
                                dateHasMore = collDate.getData().isHas_next();
                                if (!dateHasMore) {
                                    mDateAdapter.stopMore();
                                }
                                // col_empty is driven only by the order 0 list. The order 1 branch
                                // never changes it. An empty later page leaves earlier rows shown.
                                if (collDate.getData().getResults() == null || collDate.getData().getResults().size() == 0) {
                                    col_empty.setVisibility(mDateAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                                } else {
                                    mDateAdapter.addAll(collDate.getData().getResults());
                                    col_empty.setVisibility(View.GONE);
                                }

                            } else {
                                collLess = collection;
                                mLessPage = page;
                                if (page == 1) {
                                    mLessAdapter.clear();
                                }
                                lessHasMore = collLess.getData().isHas_next();
                                if (!lessHasMore) {
                                    mLessAdapter.stopMore();
                                }
                                // The results are appended here without the null or empty check
                                // made in the order 0 branch.
                                mLessAdapter.addAll(collLess.getData().getResults());
                            }

                        } else {
                            ToastUtil.showInCenter(UserCollectionActivity.this, collection.getMsg());
                        }
                    } else {
                        String res = response.errorBody().string();
                        JSONObject json = new JSONObject(res);
                        String msg = Utils.getJsonStrValue(json, "msg");
                        ToastUtil.showInCenter(UserCollectionActivity.this, msg);
                    }


                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }

            }

            // Network failures leave the lists unchanged and show the error.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showInCenter(UserCollectionActivity.this, t.getMessage());
            }
        });
    }


    /**
     * Uncollects one content id (cancel true), then reloads both tabs from page 1.
     */
    private void cancelCollection(int contentId) {
        // The last argument true makes this a removal rather than an add.
        CollReq collReq = new CollReq(BaseApplication.getInstance().getModel().getId(), contentId, true);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(collReq));
        APIUtil.getApi().collection(requestBody).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    // The pages are reset to 1 so the reloads clear each adapter and rebuild it
                    // without the removed item.
                    mDtePage = 1;
                    mLessPage = 1;
                    getMyCollection(mDtePage, 0);
                    getMyCollection(mLessPage, 1);
                } else {
                    // For an HTTP error the status message is shown, because the body is null
                    // then.
                    ToastUtil.showInCenter(UserCollectionActivity.this, response.isSuccessful() ? response.body().getMsg() : response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ToastUtil.showInCenter(UserCollectionActivity.this, t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.co_tag_date:
                // Only the header styling, the list visibility and mIndex change. Nothing is
                // reloaded, and each list keeps its rows and page.
                tag_date.setTextColor(getResources().getColor(R.color.black));
                tag_les.setTextColor(getResources().getColor(R.color.gra76));
                tag_img_date.setVisibility(View.VISIBLE);
                tag_img_les.setVisibility(View.GONE);
                mIndex = 0;
                mDateRecyclerView.setVisibility(View.VISIBLE);
                mLessRecyclerView.setVisibility(View.GONE);
                break;

            case R.id.co_tag_les:
                tag_date.setTextColor(getResources().getColor(R.color.gra76));
                tag_les.setTextColor(getResources().getColor(R.color.black));
                tag_img_date.setVisibility(View.GONE);
                tag_img_les.setVisibility(View.VISIBLE);
                mDateRecyclerView.setVisibility(View.GONE);
                mLessRecyclerView.setVisibility(View.VISIBLE);
                mIndex = 1;
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The tab is chosen by mIndex, not by which adapter's footer fired. For example, with tab
        // 1 visible, last page 2 and more available, page 3 of order 1 is requested, and mLessPage
        // becomes 3 only when it arrives.
        if (mIndex == 0) {
            if (dateHasMore) {
                getMyCollection(mDtePage + 1, mIndex);
            }
        } else {
            if (lessHasMore) {
                getMyCollection(mLessPage + 1, mIndex);
            }
        }
    }

}
