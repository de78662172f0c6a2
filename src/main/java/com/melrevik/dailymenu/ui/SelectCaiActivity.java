/*
 * Loads channels, each with a name and a tag list, and shows the names in a vertical list and the
 * selected channel's tags in a three-column grid. getSelectTags() fills both adapters and keeps
 * the raw channels in mChanTagDtata, which the channel click handler reads to swap the grid's
 * contents. Tapping a tag opens SearchActivity with that tag as the query; the search bar opens it
 * with no query, and sifang_text opens SifangActivity. searchForInfo and typeCode from the launch
 * intent are passed unchanged to both screens.
 */
package com.melrevik.dailymenu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.model.SearchForInfo;
import com.melrevik.dailymenu.response.CaiSeleTagInfo;
import com.melrevik.dailymenu.ui.main.SelectChannelAdapter;
import com.melrevik.dailymenu.ui.main.SelectTagAdapter;
import com.melrevik.dailymenu.ui.user.SifangActivity;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCaiActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView sifang_text;
    /**
     * Parcelable from the launch intent, forwarded to SearchActivity and SifangActivity; null when
     * the extra is absent.
     */
    private SearchForInfo searchForInfo;
    private String searWord = "";
    private EasyRecyclerView mTypeRecyclerView;
    private EasyRecyclerView mTagRecyclerView;
    private SelectChannelAdapter mTypeAdapter;
    private SelectTagAdapter mTagAdapter;
    /**
     * Channels from the last code-200 load; null before that, but the channel list has no rows
     * before then either, so its click handler cannot read it early.
     */
    private List<CaiSeleTagInfo.DataBean> mChanTagDtata;
    /**
     * -1 when absent; only forwarded, never read here.
     */
    private int typeCode = -1;


    public static final String SEARCHFORINFO = "SearchForInfo";
    public static final String TYPE_CODE = "TYPE_CODE";
    public static final String ADD_WORD = "ADD_WORD";

    /**
     * Writes the two extras that onCreate() reads back.
     */
    public static void start(Activity context, int typeCode, SearchForInfo adderInfo) {
        Intent in = new Intent(context, SelectCaiActivity.class);
        in.putExtra(SEARCHFORINFO, adderInfo);
        in.putExtra(TYPE_CODE, typeCode);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cai_select);

        searchForInfo = getIntent().getParcelableExtra(SEARCHFORINFO);
        typeCode = getIntent().getIntExtra(TYPE_CODE, -1);
        initView();
        getSelectTags();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        sifang_text = (TextView) findViewById(R.id.sifang_text);

        back.setOnClickListener(this);
        sifang_text.setOnClickListener(this);
        findViewById(R.id.sear_la).setOnClickListener(this);

        mTypeRecyclerView = (EasyRecyclerView) findViewById(R.id.coll_type_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mTypeRecyclerView.setLayoutManager(linearLayoutManager);
        mTypeAdapter = new SelectChannelAdapter(this);
        mTypeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Replaces the grid with the tapped channel's tags and marks that channel as
                // selected in the list.
                mTagAdapter.clear();
                mTagAdapter.addAll(mChanTagDtata.get(position).getTags());
                mTypeAdapter.setSeleIndex(position);
                mTypeAdapter.notifyDataSetChanged();
                mTagAdapter.notifyItemChanged(position);
            }
        });
        mTypeRecyclerView.setAdapter(mTypeAdapter);


        mTagRecyclerView = (EasyRecyclerView) findViewById(R.id.coll_date_recycle);
        // Three tags per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mTagRecyclerView.setLayoutManager(gridLayoutManager);
        mTagAdapter = new SelectTagAdapter(this);
        mTagAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mTagAdapter != null) {
                    // A local that shadows the field; the tapped tag text becomes the query
                    // SearchActivity starts with.
                    String searWord = mTagAdapter.getAllData().get(position);
                    SearchActivity.start(SelectCaiActivity.this, searWord, searchForInfo, typeCode);
                }

            }
        });
        mTagRecyclerView.setAdapter(mTagAdapter);


    }


    private void getSelectTags() {
        // Fills the channel list and, for the first channel only, the tag grid, so the screen
        // opens on channel 0's tags. A network failure leaves both lists empty with no message.
        APIUtil.getApi().getSelectTags().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String jsonStr = response.body().string();
                        CaiSeleTagInfo seleTagInfo = new Gson().fromJson(jsonStr, CaiSeleTagInfo.class);
                        if (seleTagInfo.getCode() == 200) {
                            mChanTagDtata = seleTagInfo.getData();
                            for (int i = 0; i < mChanTagDtata.size(); i++) {
                                mTypeAdapter.add(mChanTagDtata.get(i).getName());
                                if (i == 0)
                                    mTagAdapter.addAll(mChanTagDtata.get(i).getTags());
                            }
                        } else {
                            ToastUtil.show(SelectCaiActivity.this, seleTagInfo.getMsg());
                        }

                    } else {
                        // HTTP error: msg from a JSON error body is shown; a body that is not JSON
                        // is only logged.
                        String errorString = response.errorBody().string();
                        JSONObject errorJson = new JSONObject(errorString);
                        String msg = Utils.getJsonStrValue(errorJson, "msg");
                        ToastUtil.showInCenter(SelectCaiActivity.this, msg);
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
            case R.id.back:
                finish();
                break;
            case R.id.sear_la:
                // The field searWord is never reassigned in this class and stays empty.
                // SearchActivity therefore opens on its default layout instead of searching.
                SearchActivity.start(this, searWord, searchForInfo, typeCode);
                break;
            case R.id.sifang_text:
                // Passes the same info and mode on to SifangActivity.
                SifangActivity.start(this, searchForInfo, typeCode);
                break;
        }

    }


}
