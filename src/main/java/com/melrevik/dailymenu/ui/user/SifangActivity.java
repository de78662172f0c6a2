/*
 * Shows a paged list of sifang entries fetched with the stored login token. Each row can be added
 * to or removed from the current menu, deleted on the server, or edited. getSifangList loads one
 * page: page 1 replaces the adapter's data and later pages append. mDtePage and dateHasMore carry
 * the paging state that onLoadMore reads. Adding and unselecting make no server call here; they
 * post AddCaiEvent or RemoveCaiEvent on EventBus and change the row locally, while deleting waits
 * for the server before the row is dropped. An UpdateSifangListEvent reloads from page 1, and
 * EventBus registration lasts from onCreate to onDestroy.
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
import com.melrevik.dailymenu.adapter.SifangListAdapter;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.AddCaiEvent;
import com.melrevik.dailymenu.event.RemoveCaiEvent;
import com.melrevik.dailymenu.event.UpdateSifangListEvent;
import com.melrevik.dailymenu.model.SearchForInfo;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.CaidanContentInfo;
import com.melrevik.dailymenu.response.SifangListResponse;
import com.melrevik.dailymenu.ui.dialog.AddCaiDialog;
import com.melrevik.dailymenu.ui.dialog.CancDialog;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SifangActivity extends BaseActivity implements View.OnClickListener, RecyclerArrayAdapter.OnLoadMoreListener {
    /**
     * Intent extra keys read in onCreate; start fills both.
     */
    public final static String SEARCHFORINFO = "SEARCHFORINFO";
    public final static String TYPE_CODE = "TYPE_CODE";
    private ImageView back;
    private EasyRecyclerView mEasyRecyclerView;
    private SifangListAdapter mDateAdapter;
    /**
     * mDtePage is the last page loaded, counting from 1. dateHasMore mirrors has_next from the
     * latest page response.
     */
    private int mDtePage = 1;
    private boolean dateHasMore = true;
    private ImageView add_sifang;
    private SearchForInfo searchForInfo;
    private LinearLayout empty_layout;
    /**
     * Falls back to -1 when the intent has no TYPE_CODE. Only the value 0 changes the flow in
     * onItemSelect, and the value is also passed on in every RemoveCaiEvent.
     */
    private int typeCode = -1;// 0 编辑菜单

    public static void start(Context context, SearchForInfo info, int typeCode) {
        Intent starter = new Intent(context, SifangActivity.class);
        starter.putExtra(SEARCHFORINFO, info);
        starter.putExtra(TYPE_CODE, typeCode);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sifang);
        // Pairs with the unregister in onDestroy. EventBus register throws if the class has no
        // @Subscribe method, so onMessageEvent must stay.
        EventBus.getDefault().register(this);
        // Must be read before initView, which hands it to the adapter.
        searchForInfo = getIntent().getParcelableExtra(SEARCHFORINFO);
        typeCode = getIntent().getIntExtra(TYPE_CODE, -1);
        initView();
        // Page 1 makes getSifangList clear the adapter before adding rows.
        mDtePage = 1;
        getSifangList(mDtePage);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        add_sifang = (ImageView) findViewById(R.id.add_sifang);
        empty_layout = (LinearLayout) findViewById(R.id.emp_layout);
        back.setOnClickListener(this);
        add_sifang.setOnClickListener(this);

        mEasyRecyclerView = (EasyRecyclerView) findViewById(R.id.qarecycle);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mEasyRecyclerView.setLayoutManager(manager);
        mDateAdapter = new SifangListAdapter(this, searchForInfo);
        // Each adapter callback receives the row index and its bean, and the dialogs below capture
        // both for use after confirmation.
        mDateAdapter.setOnItemselectedListener(new SifangListAdapter.OnItemselectedListener() {
            @Override
            public void onItemSelect(final int index, final SifangListResponse.ResultsBean bean) {
                // Built in both cases. When typeCode is 0 it is never shown, and only its
                // onClickNoOK is called.
                AddCaiDialog addCaiDialog = new AddCaiDialog(SifangActivity.this) {

                    @Override
                    public void onClickNoOK(int num) {
                        // Adding only posts an AddCaiEvent carrying the chosen num (0 in edit
                        // mode), a FoodListBean copied from the row, and the row index. It then
                        // marks the row selected locally. No server call is made here.
                        AddCaiEvent addCaiEvent = new AddCaiEvent(num, new CaidanContentInfo.DataBean.FoodListBean(bean.getId(), bean.getType(), bean.getName(), bean.getWord()), index);
                        EventBus.getDefault().post(addCaiEvent);
                        mDateAdapter.updateItem(index, bean.getId(), true);
                    }
                };
                // When typeCode is 0, a yes/no CancDialog takes the place of AddCaiDialog, and
                // confirming adds with num 0.
                if (typeCode == 0) {
                    new CancDialog(SifangActivity.this, "添加到常用菜单？") {
                        @Override
                        public void onClickNoOK() {
                            addCaiDialog.onClickNoOK(0);
                        }
                    }.show();
                } else {
                    addCaiDialog.show();
                }
            }

            @Override
            public void onItemUnSelect(final int index, final SifangListResponse.ResultsBean bean) {

                CancDialog cancDialog = new CancDialog(SifangActivity.this, "是否从当前菜单删除") {

                    @Override
                    public void onClickNoOK() {
                        // Removal from the current menu is likewise an event plus a local
                        // unselect. The event carries the type this screen was opened with.
                        EventBus.getDefault().post(new RemoveCaiEvent(bean.getId(), typeCode));
                        mDateAdapter.updateItem(index, bean.getId(), false);


                    }
                };
                cancDialog.show();
            }

            @Override
            public void onItemRemove(final int index, final SifangListResponse.ResultsBean bean) {
                CancDialog cancDialog = new CancDialog(SifangActivity.this, "是否从私房菜中删除菜单") {

                    @Override
                    public void onClickNoOK() {
                        // Deletion goes to the server, and the row is removed only in
                        // removeSifang's success branch.
                        removeSifang(bean.getId(),index);
                    }
                };
                cancDialog.show();
            }

            @Override
            public void onItemEdit(int index, SifangListResponse.ResultsBean bean) {
                // Opens the editor with the row's bean. In this class a reload from page 1 happens
                // only on an UpdateSifangListEvent.
                SifangEditActivity.start(SifangActivity.this, bean);
            }
        });
        mEasyRecyclerView.setAdapter(mDateAdapter);
        // Attaches the footer view and makes this activity the load-more listener.
        mDateAdapter.setMore(R.layout.view_more, this);
    }

    @Override
    public void onLoadMore() {
        // has_next from the last response decides whether to fetch more. When it is false, the
        // footer is stopped. The page number advances only when the next page arrives.
        if (dateHasMore) {
            // For example, after pages 1 and 2 have loaded, mDtePage is 2 and this asks for page
            // 3. If that call fails, mDtePage stays 2 and the next load-more asks for page 3
            // again.
            getSifangList(mDtePage + 1);
        } else {
            mDateAdapter.stopMore();
        }
    }

    private void removeSifang(int id,final int index)
    {
        // Uses the API bound to the token from the application model. index is the adapter
        // position captured when the dialog was opened.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).removeSifang(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A failed status or an empty body leaves the row in place and shows nothing.
                if (response.isSuccessful()&&response.body()!=null)
                {
                    try
                    {
                        String body=response.body().string();
                        BaseResponse result=new Gson().fromJson(body,BaseResponse.class);
                        // Here success is code 200. Any other code shows the server's msg and
                        // keeps the row.
                        if (result.getCode()!=200)
                            ToastUtil.show(SifangActivity.this,result.getMsg());
                        else {

                            // After the row at the captured index is dropped, the same empty-state
                            // toggle as in getSifangList runs, so deleting the last row shows
                            // empty_layout.
                            mDateAdapter.remove(index);
                            mDateAdapter.notifyItemChanged(index);
                            if (mDateAdapter.getAllData().size() > 0) {
                                empty_layout.setVisibility(View.GONE);
                                mEasyRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                empty_layout.setVisibility(View.VISIBLE);
                                mEasyRecyclerView.setVisibility(View.GONE);
                            }

                        }
                    }
                    catch (IOException ex)
                    {
                        // A failure reading the body is only printed.
                        ex.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.show(SifangActivity.this,t.getMessage());
            }
        });
    }
    private void getSifangList(final int page) {
        // The page number is sent as a string.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getSifangList(String.valueOf(page)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // Progress is hidden first, so it is hidden for both successful and error HTTP
                    // responses.
                    hideProgress();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        // The body is parsed twice: first as BaseResponse to check the code, then,
                        // only when the code is 200, as SifangListResponse for the data.
                        BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                        if (baseResponse.getCode() == 200) {
                            SifangListResponse result = new Gson().fromJson(json, SifangListResponse.class);
                            // Missing data ends the call before any paging state changes, so
                            // mDtePage and dateHasMore keep their old values.
                            if (result == null || result.getData() == null)
                                return;
                            // The page is recorded only after valid data arrives, which is what
                            // lets onLoadMore retry the same page.
                            mDtePage = page;
                            dateHasMore = result.getData().isHas_next();
                            List<SifangListResponse.ResultsBean> listDate = result.getData().getResults();
                            // Only the first page replaces the list; later pages are appended
                            if (page == 1) {
                                mDateAdapter.clear();
                            }
                            mDateAdapter.addAll(listDate);
                            // Visibility follows the adapter's total row count, not this page's
                            // size, so an empty page 2 after a full page 1 keeps the list shown.
                            if (mDateAdapter.getAllData().size() > 0) {
                                empty_layout.setVisibility(View.GONE);
                                mEasyRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                empty_layout.setVisibility(View.VISIBLE);
                                mEasyRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.show(SifangActivity.this, baseResponse.getMsg());
                        }
                    } else {
                        // For a non-2xx status, the HTTP status message is shown.
                        ToastUtil.showInCenter(SifangActivity.this, response.message());
                    }
                } catch (IOException ex) {
                    LogUtil.d("", ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showInCenter(SifangActivity.this, t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_sifang:
                SifangEditActivity.start(this);
                break;
        }
    }

    /**
     * Delivered on the main thread because the reload touches the adapter. It is ignored once the
     * activity is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateSifangListEvent event) {
        if (isFinishing()) {
            return;
        }
        // Resetting to page 1 clears and reloads the whole list, and dateHasMore is then set from
        // that page.
        mDtePage = 1;
        getSifangList(mDtePage);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
