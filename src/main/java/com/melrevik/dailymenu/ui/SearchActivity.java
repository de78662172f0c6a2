/*
 * Runs keyword searches against the API and shows paged results, with a default screen of
 * hot-search tags and up to ten recent queries. starSearch() is the single entry for a query: it
 * records the word in stored history, requests one page, and on a code-200 reply updates mPage,
 * mHasMore and the adapter, whose footer calls back into onLoadMore() for the next page. Rows are
 * added to or removed from a menu through confirmation dialogs that post AddCaiEvent or
 * RemoveCaiEvent on EventBus, and row changes can come back through SearchItemUpdateCaiEvent. The
 * toolbar back button and the system back key both return from results or the empty state to the
 * default screen before closing.
 */
package com.melrevik.dailymenu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.event.AddCaiEvent;
import com.melrevik.dailymenu.event.Out8CaiEvent;
import com.melrevik.dailymenu.event.RemoveCaiEvent;
import com.melrevik.dailymenu.event.SearchItemUpdateCaiEvent;
import com.melrevik.dailymenu.model.SearchForInfo;
import com.melrevik.dailymenu.response.CaidanContentInfo;
import com.melrevik.dailymenu.response.HotSearchResponse;
import com.melrevik.dailymenu.response.SearchResponse;
import com.melrevik.dailymenu.ui.dialog.AddCaiDialog;
import com.melrevik.dailymenu.ui.dialog.CancDialog;
import com.melrevik.dailymenu.ui.main.SearchListAdapter;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.SharePreUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.TagLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the toolbar views and as the adapter's load-more listener.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, RecyclerArrayAdapter.OnLoadMoreListener {
    /**
     * Query that onLoadMore() pages with; clearing the box or pressing back does not reset it.
     */
    private String searWord = "";

    private LinearLayout col_empty;
    private TextView start_sear;
    private ImageView back;
    private EditText sear_word;
    private TextView clear_his;
    private ImageView sear_clear;
    private EasyRecyclerView mSearchRecyclerView;
    private SearchListAdapter mSearchAdapter;
    /**
     * Latest response that came back with code 200; replaced by each such page.
     */
    private SearchResponse searchDate;
    /**
     * Page number of the last page that loaded with code 200; reset to 1 whenever a new query
     * starts.
     */
    private int mPage = 1;
    private LinearLayout layout_def;
    /**
     * Copied from has_next of the latest page; once false, onLoadMore() only stops the footer.
     */
    private boolean mHasMore = true;

    private LinearLayout his_layout;
    private TagLayout hot_recycle;

    /**
     * History tags live in a TagLayout built in code rather than found in the layout, and
     * getHisSearch() places it inside his_layout.
     */
    private TagLayout his_recycle;
    /**
     * Parcelable from the launch intent, handed to SearchListAdapter; null when the extra is
     * absent.
     */
    private SearchForInfo adderInfo;


    /**
     * Intent extra keys read back in onCreate(); they are private, so start() is the way callers
     * set them.
     */
    private static final String SEARCH_WORD = "SEARCH_WORD";
    private static final String ADD_WORD = "ADD_WORD";
    private static final String TYPE_CODE = "TYPE_CODE";

    /**
     * An empty or null word opens the default layout instead of running a search; typeCode chooses
     * which add and remove dialogs rows use.
     */
    public static void start(Context context, String word, SearchForInfo adderInfo, int typeCode) {
        Intent in = new Intent(context, SearchActivity.class);
        in.putExtra(SEARCH_WORD, word);
        in.putExtra(ADD_WORD, adderInfo);
        in.putExtra(TYPE_CODE, typeCode);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Registered before any request so the subscribers below can receive events; paired with
        // unregister in onDestroy().
        EventBus.getDefault().register(this);
        searWord = getIntent().getStringExtra(SEARCH_WORD);
        adderInfo = getIntent().getParcelableExtra(ADD_WORD);
        // -1 when absent, which the item dialogs treat like any code other than 0.
        typeCode = getIntent().getIntExtra(TYPE_CODE,-1);
        // Created before initView() and getHisSearch(), which fill it and attach it.
        his_recycle = new TagLayout(this);
        initView();
        if (!TextUtils.isEmpty(searWord)) {
            sear_word.setText(searWord);
            mPage = 1;
            // starSearch() writes the word to history synchronously before its request, so the
            // getHisSearch() call below already shows it first.
            starSearch(mPage, searWord);
        } else {
            layout_def.setVisibility(View.VISIBLE);
        }
        // Hot tags and history are built on every launch, whether or not a search started.
        getHotSearch();
        getHisSearch();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        start_sear = (TextView) findViewById(R.id.start_sear);
        layout_def = (LinearLayout) findViewById(R.id.layout_def);
        sear_word = (EditText) findViewById(R.id.sear_word);
        clear_his = (TextView) findViewById(R.id.clear_his);
        sear_clear = (ImageView) findViewById(R.id.sear_clear);
        mSearchRecyclerView = (EasyRecyclerView) findViewById(R.id.coll_date_recycle);
        his_layout = (LinearLayout) findViewById(R.id.his_layout);
        hot_recycle = (TagLayout) findViewById(R.id.hot_recycle);
        col_empty = (LinearLayout) findViewById(R.id.col_empty);

        clear_his.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mSearchRecyclerView.setLayoutManager(layoutManager);
        mSearchAdapter = new SearchListAdapter(this, 0, adderInfo);
        // Registers this activity as the load-more listener, so reaching the footer calls
        // onLoadMore().
        mSearchAdapter.setMore(R.layout.view_more, this);
        mSearchAdapter.setNoMore(R.layout.view_more_no);
        mSearchAdapter.setOnItemselectedListener(new SearchListAdapter.OnItemselectedListener() {
            @Override
            public void onItemSelect(int position, SearchResponse.DataBean.ResultsBean resultsBean) {
                String hitText;
                // typeCode 0 (menu editing, per the field comment) gets its own prompt; every
                // other code, including -1, gets the second one.
                if (typeCode == 0) {
                    hitText = "是否从当前菜单删除";
                } else {
                    hitText = "是否取消已选";
                }
                CancDialog cancDialog = new CancDialog(SearchActivity.this, hitText) {
                    @Override
                    public void onClickNoOK() {
                        // Removal is posted for other subscribers and applied to the row at once,
                        // marking it not added without waiting for any reply event.
                        EventBus.getDefault().post(new RemoveCaiEvent(resultsBean.getId(), typeCode));
                        mSearchAdapter.updateItem(position, resultsBean.getId(), false);
                    }
                };
                cancDialog.show();
            }

            @Override
            public void onItemUnSelect(int position, SearchResponse.DataBean.ResultsBean resultsBean) {

                // In mode 0 the dish is posted with day 0 after a yes/no prompt; otherwise
                // AddCaiDialog supplies the day. Neither path updates the row here; the row
                // position travels in AddCaiEvent, and the SearchItemUpdateCaiEvent subscriber
                // below updates rows by index.
                if (typeCode == 0) {
                    CancDialog cancDialog = new CancDialog(SearchActivity.this, "添加到常用菜单？") {
                        @Override
                        public void onClickNoOK() {
                            EventBus.getDefault().post(new AddCaiEvent(0, new CaidanContentInfo.DataBean.FoodListBean(resultsBean.getId(), resultsBean.getType(), resultsBean.getName(), resultsBean.getWord()), position));
                        }
                    };

                    cancDialog.show();

                } else {
                    AddCaiDialog addCaiDialog = new AddCaiDialog(SearchActivity.this) {
                        @Override
                        public void onClickNoOK(int selectedday) {
                            EventBus.getDefault().post(new AddCaiEvent(selectedday, new CaidanContentInfo.DataBean.FoodListBean(resultsBean.getId(), resultsBean.getType(), resultsBean.getName(), resultsBean.getWord()), position));
                        }
                    };
                    addCaiDialog.show();
                }

            }

        });
        mSearchRecyclerView.setAdapter(mSearchAdapter);


        back.setOnClickListener(this);
        start_sear.setOnClickListener(this);
        sear_clear.setOnClickListener(this);
    }


    private void starSearch(int page, String word) {

        // History is written before the request, so a word is kept even if the call fails or finds
        // nothing; load-more calls add it again, which only moves it to the front.
        addHisSearch(word);
        APIUtil.getApi().
                getSearchList(word, String.valueOf(page)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hides the progress indicator for every response, successful or not;
                    // onFailure does not call it.
                    hideProgress();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        SearchResponse searchResponse = new Gson().fromJson(json, SearchResponse.class);
                        if (searchResponse.getCode() == 200) {
                            layout_def.setVisibility(View.GONE);
                            mSearchRecyclerView.setVisibility(View.VISIBLE);
                            searchDate = searchResponse;
                            // Set only on a code-200 reply, so after a failed load-more the next
                            // onLoadMore() asks for the same page again.
                            mPage = page;

                            // Page 1 replaces the list and later pages append: a query loads page
                            // 1, scrolling to the footer requests page 2, and its rows are added
                            // after page 1's.
                            if (page == 1) {
                                mSearchAdapter.clear();
                            }
                            // A false has_next stops the footer; onLoadMore() checks the same
                            // flag.
                            mHasMore = searchDate.getData().isHas_next();
                            if (!mHasMore) {
                                mSearchAdapter.stopMore();
                            }
                            // A null or empty result list shows col_empty and hides the list,
                            // whatever the page number.
                            if (searchDate.getData().getResults() != null && searchDate.getData().getResults().size() != 0) {
                                mSearchAdapter.addAll(searchDate.getData().getResults());
                                col_empty.setVisibility(View.GONE);
                                mSearchRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                col_empty.setVisibility(View.VISIBLE);
                                mSearchRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.showInCenter(SearchActivity.this, searchResponse.getMsg());
                        }
                    } else {
                        // HTTP error: the error body is parsed as JSON and its msg field shown; a
                        // body that is not JSON throws JSONException and is only logged.
                        String errorString = response.errorBody().string();
                        JSONObject errorJson = new JSONObject(errorString);
                        String msg = Utils.getJsonStrValue(errorJson, "msg");
                        ToastUtil.showInCenter(SearchActivity.this, msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failure: the exception message is shown and the list is
                // left as it was.
                ToastUtil.showInCenter(SearchActivity.this, t.getMessage());
            }
        });
    }

    /**
     * Moves str to the front of stored history without duplicates. Example: stored [a, b, c] and a
     * search for b removes b and reinserts it, giving [b, a, c]; a search for d then gives [d, b,
     * a, c]. The stored list has no size cap; only ten are displayed.
     */
    private void addHisSearch(String str) {
        List<String> searList = SharePreUtil.getInstance().
                getSearchStringList("user_search_key");
        if (searList.contains(str))
            searList.remove(str);
        searList.add(0, str);
        SharePreUtil.getInstance().
                putSearchStringList("user_search_key", searList);
    }

    /**
     * Empties the stored list, the tag views and his_layout, which leaves his_recycle detached
     * until getHisSearch() adds it back.
     */
    private void clearHis() {
        List<String> searList = SharePreUtil.getInstance().
                getSearchStringList("user_search_key");
        searList.clear();
        SharePreUtil.getInstance().
                putSearchStringList("user_search_key", searList);
        his_recycle.removeAllViews();
        his_layout.removeAllViews();
    }

    /**
     * Rebuilds history tags from storage, newest first, showing at most the first ten entries.
     * his_layout is emptied before his_recycle is added, so repeated calls, or calls with a
     * freshly created TagLayout, leave it as the single child.
     */
    private void getHisSearch() {
        List<String> searList = SharePreUtil.getInstance().
                getSearchStringList("user_search_key");
        his_recycle.removeAllViews();
        for (int i = 0; i < searList.size(); i++) {

            if (i < 10) {
                addHisView(-1, searList.get(i));
            }

        }
        his_layout.removeAllViews();
        his_layout.addView(his_recycle);
    }

    /**
     * Builds one history tag; position -1 appends, and any value above -1 inserts at that index.
     * This class only ever appends.
     */
    private void addHisView(int position, String history) {
        TextView tv = new TextView(this);
        tv.setText(history);
        // Text size is in sp, while the margins and padding below are raw pixels.
        tv.setTextSize(12);
        LinearLayout.LayoutParams marginLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        marginLp.setMargins(20, 20, 20, 20);
        tv.setLayoutParams(marginLp);
        tv.setPadding(28, 10, 28, 10);
        tv.setBackgroundResource(R.drawable.bg_taggroup);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag tap always restarts at page 1 and copies the tag text into the search box
                // and into searWord, which load-more pages with.
                mPage = 1;
                sear_word.setText(tv.getText().toString());
                starSearch(mPage, searWord = tv.getText().toString());
            }
        });
        if (position > -1) {
            his_recycle.addView(tv, position);
        } else {
            his_recycle.addView(tv);
        }
    }

    /**
     * Fetches hot keywords and rebuilds hot_recycle, with the same tag look and tap behaviour as
     * history tags. A code other than 200 or an HTTP error shows col_empty; a network failure does
     * nothing.
     */
    private void getHotSearch() {
        APIUtil.getApi().
                getHotSearch().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        HotSearchResponse hotResponse = new Gson().fromJson(json, HotSearchResponse.class);
                        if (hotResponse.getCode() == 200) {
                            List<String> list = hotResponse.getData();
                            // Cleared first so a repeated call does not duplicate tags.
                            hot_recycle.removeAllViews();
                            for (int i = 0; i < list.size(); i++) {
                                TextView tv = new TextView(SearchActivity.this);
                                tv.setText(list.get(i));
                                tv.setTextSize(12);
                                LinearLayout.LayoutParams marginLp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                marginLp.setMargins(20, 20, 20, 20);
                                tv.setLayoutParams(marginLp);
                                tv.setPadding(28, 10, 28, 10);
                                tv.setBackgroundResource(R.drawable.bg_taggroup);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mPage = 1;
                                        sear_word.setText(tv.getText().toString());
                                        // A hot tag runs through starSearch() like a typed query,
                                        // so it also enters history.
                                        starSearch(mPage, searWord = tv.getText().toString());
                                    }
                                });
                                hot_recycle.addView(tv);
                            }
                        } else {
                            ToastUtil.showInCenter(SearchActivity.this, hotResponse.getMsg());
                            col_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        col_empty.setVisibility(View.VISIBLE);
                        String errorString = response.errorBody().string();
                        JSONObject errorJson = new JSONObject(errorString);
                        String msg = Utils.getJsonStrValue(errorJson, "msg");
                        ToastUtil.showInCenter(SearchActivity.this, msg);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_sear:
                // An empty box searches nothing and adds nothing to history.
                if (TextUtils.isEmpty(sear_word.getText())) {
                    break;
                }
                // searWord is what onLoadMore() pages with. It is set here, by tag taps and from the
                // launch intent.
                searWord = sear_word.getText().toString();
                mPage = 1;
                starSearch(mPage, searWord);
                break;
            case R.id.back:
                // Steps out of results or the empty state to the default screen, and closes only
                // from the default screen; onBackPressed() repeats these steps but ends with
                // super.onBackPressed().
                if (mSearchRecyclerView.getVisibility() == View.VISIBLE) {
                    mSearchRecyclerView.setVisibility(View.GONE);
                    mPage = 1;
                    layout_def.setVisibility(View.VISIBLE);
                    sear_word.setText("");
                    // A fresh TagLayout is filled and swapped into his_layout, so history now
                    // includes searches made since it was last built.
                    his_recycle = new TagLayout(this);
                    getHisSearch();
                } else if (col_empty.getVisibility() == View.VISIBLE) {
                    col_empty.setVisibility(View.GONE);
                    mPage = 1;
                    layout_def.setVisibility(View.VISIBLE);
                    sear_word.setText("");
                    his_recycle = new TagLayout(this);
                    getHisSearch();
                } else {
                    finish();
                }
                break;
            case R.id.clear_his:
                clearHis();
                break;
            case R.id.sear_clear:
                // Only clears the box; searWord and any shown results stay.
                sear_word.setText("");
                break;
        }

    }

    /**
     * Same steps as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        if (mSearchRecyclerView.getVisibility() == View.VISIBLE) {
            mSearchRecyclerView.setVisibility(View.GONE);
            mPage = 1;
            layout_def.setVisibility(View.VISIBLE);
            sear_word.setText("");
            his_recycle = new TagLayout(this);
            getHisSearch();
        } else if (col_empty.getVisibility() == View.VISIBLE) {
            col_empty.setVisibility(View.GONE);
            mPage = 1;
            layout_def.setVisibility(View.VISIBLE);
            sear_word.setText("");
            his_recycle = new TagLayout(this);
            getHisSearch();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onLoadMore() {
        if (mHasMore) {
            // Asks for the following page; mPage advances when that page arrives.
            starSearch(mPage + 1, searWord);
        } else {
            // Called again after paging has ended; only stops the footer.
            mSearchAdapter.stopMore();
        }
    }

    /**
     * Mode from the launch intent; 0 is menu editing per the comment, and the value is also sent
     * in RemoveCaiEvent.
     */
    private int typeCode = -1;// 0 编辑菜单

    /**
     * MAIN thread mode lets the handler show a dialog whatever thread posted the event; the
     * isFinishing() check skips the dialog for an activity that is closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Out8CaiEvent event) {
        if (isFinishing())
            return;
        // Information-only dialog whose confirm callback does nothing.
        CancDialog cancDialog = new CancDialog(this, "最多可选8道菜，不要浪费哦") {
            @Override
            public void onClickNoOK() {

            }
        };

        cancDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchItemUpdateCaiEvent event) {
        if (isFinishing())
            return;
        // Applies a row change reported through EventBus, found by index and id and set by the
        // isAdd flag.
        mSearchAdapter.updateItem(event.getIndex(), event.getId(), event.isAdd);
    }


    @Override
    protected void onDestroy() {
        // Pairs with register in onCreate(); without it EventBus would keep this activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
