/*
 * Shows one day's breakfast, lunch and dinner menus for the date passed in its arguments.
 * onViewCreated reads that date into reDate and calls updateUI, which writes the date labels,
 * clears the three adapters and starts an asynchronous request. The response callback fills the
 * three meal info and food-list fields, and extractedUI copies them into three two-column grids
 * and shows or hides each meal section and the empty view. initViews binds the views from
 * rootView, and the fragment listens on EventBus from onCreateView until onDestroyView. Only the
 * back button has a click action.
 */
package com.melrevik.dailymenu.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.base.BaseFragment;
import com.melrevik.dailymenu.event.CollStatusEvent;
import com.melrevik.dailymenu.event.LoginStatusEvent;
import com.melrevik.dailymenu.event.OpenStuEvent;
import com.melrevik.dailymenu.response.CaidanContentInfo;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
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

public class HomeHisFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated once and kept, so a later onCreateView returns the same view tree and initViews
     * rebinds it with fresh adapters.
     */
    private View rootView;

    private FrameLayout rili_layout;
    private ImageView back;
    private TextView bst_title;
    private TextView tv_rili;
    private TextView emp_view;

    private LinearLayout r_layout;
    private LinearLayout r_layout2;
    private LinearLayout r_layout3;

    private RecyclerView mEasyRecyclerZao;
    private RecyclerView mEasyRecyclerZhong;
    private RecyclerView mEasyRecyclerWan;
    private TextView caidan_name;
    private TextView caidan_name2;
    private TextView caidan_name3;
    private TextView caidan_tt_peo;

    private TextView caidan_tt_peo2;
    private TextView caidan_tt_peo3;
    /**
     * These start as empty lists; a successful load replaces them with the response's own food
     * lists, which extractedUI then copies into the adapters.
     */
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZao = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZhong = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListWan = new ArrayList<>();

    /**
     * Argument key under which newInstance stores the date to show.
     */
    public static final String ONE_DATE = "ONE_DATE";
    private String oneDate = "";

    /**
     * Defaults to today's date, but onViewCreated overwrites it with the argument value before it
     * is first used.
     */
    private String reDate = Utils.getCurrDateFor(); //选择日期

    private CaiListAdapter mAdapterZao;
    private CaiListAdapter mAdapterZhong;
    private CaiListAdapter mAdapterWan;

    /**
     * Null until a response includes that meal; extractedUI leaves a meal's labels untouched while
     * its info is null.
     */
    private CaidanContentInfo.DataBean.InfoBean infoDaZao;
    private CaidanContentInfo.DataBean.InfoBean infoDaZhong;
    private CaidanContentInfo.DataBean.InfoBean infoDaWan;

    public static final String TAG_IS_ONE_ID = "TAG_IS_ONE_ID";

    /**
     * The date string is kept in the arguments Bundle, so it survives fragment recreation and is
     * read back in onViewCreated.
     */
    public static HomeHisFragment newInstance(String dateOne) {
        Bundle args = new Bundle();
        args.putString(ONE_DATE, dateOne);
        HomeHisFragment fragment = new HomeHisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view tree from an earlier call instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hishome, container, false);
        }
        initViews();
        // Registered with each view, as onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            oneDate = bundle.getString(ONE_DATE);
        }
        // The argument date replaces the default date here, so the screen shows the requested day
        // rather than today.
        reDate = oneDate;
        updateUI();
    }
    /**
     * Resets the screen for reDate before loading. Each meal header gets the formatted date plus
     * its meal word, the summary lines are blanked and the grids emptied, so the previous content
     * is not shown while the request runs. extractedUI later overwrites the headers with the menu
     * names.
     */
    private void updateUI() {
        bst_title.setText(Utils.getWeek(reDate) + "(" + Utils.getDate(reDate) + ")");
        tv_rili.setText(""+Utils.getDateDay(reDate));
        caidan_name.setText(Utils.getDate(reDate) + "早餐");
        caidan_name2.setText(Utils.getDate(reDate) + "午餐");
        caidan_name3.setText(Utils.getDate(reDate) + "晚餐");
        caidan_tt_peo.setText("");
        caidan_tt_peo2.setText("");
        caidan_tt_peo3.setText("");
        mAdapterZao.clear();
        mAdapterZhong.clear();
        mAdapterWan.clear();
        getCayDayLis(reDate);
    }

    /**
     * EventBus delivers these subscribers on the main thread; this one only writes a log line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenStuEvent myEvent) {
        LogUtil.d("获取附近城市");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginStatusEvent myEvent) {
        //登录发送成功的广播
        if(myEvent.isLogin){
            if (BaseApplication.getInstance().getModel() != null) {
                BaseApplication.getInstance().getModel().getId();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollStatusEvent collevent) {
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so the fragment receives no events while
        // it has no view.
        EventBus.getDefault().unregister(this);
    }
    /**
     * 初始化控件值
     */
    public void initViews() {
        bst_title = (TextView) rootView.findViewById(R.id.bst_title);
        tv_rili = (TextView) rootView.findViewById(R.id.tv_rili);
        rili_layout = (FrameLayout)rootView.findViewById(R.id.rili_layout);
        rili_layout.setOnClickListener(this);
        back = (ImageView)rootView.findViewById(R.id.back);
        emp_view = (TextView) rootView.findViewById(R.id.emp_view);
        back.setOnClickListener(this);

        r_layout = (LinearLayout)rootView.findViewById(R.id.r_layout);
        r_layout2 = (LinearLayout)rootView.findViewById(R.id.r_layout2);
        r_layout3 = (LinearLayout)rootView.findViewById(R.id.r_layout3);

        caidan_name = (TextView)rootView.findViewById(R.id.caidan_name);
        caidan_name2 = (TextView)rootView.findViewById(R.id.caidan_name2);
        caidan_name3 = (TextView)rootView.findViewById(R.id.caidan_name3);
        caidan_tt_peo = (TextView)rootView.findViewById(R.id.caidan_peo);
        caidan_tt_peo2 = (TextView)rootView.findViewById(R.id.caidan_peo2);
        caidan_tt_peo3 = (TextView)rootView.findViewById(R.id.caidan_peo3);

        // Each meal gets its own two-column grid and its own adapter created with type 1; updateUI
        // and extractedUI rely on these adapters already existing.
        mEasyRecyclerZao = (RecyclerView) rootView.findViewById(R.id.rv_caidan);
        mEasyRecyclerZao.setLayoutManager(new GridLayoutManager(getActivity(),2));

        mEasyRecyclerZhong = (RecyclerView) rootView.findViewById(R.id.rv_caidan2);
        mEasyRecyclerZhong.setLayoutManager(new GridLayoutManager(getActivity(),2));

        mEasyRecyclerWan = (RecyclerView) rootView.findViewById(R.id.rv_caidan3);
        mEasyRecyclerWan.setLayoutManager(new GridLayoutManager(getActivity(),2));

        mAdapterZao = new CaiListAdapter(getActivity(),1);
        mAdapterZhong = new CaiListAdapter(getActivity(),1);
        mAdapterWan = new CaiListAdapter(getActivity(),1);

        mEasyRecyclerZao.setAdapter(mAdapterZao);
        mEasyRecyclerZhong.setAdapter(mAdapterZhong);
        mEasyRecyclerWan.setAdapter(mAdapterWan);

        // The title, the calendar area and the back button all use this fragment as their click
        // listener, but onClick acts only on the back button.
        bst_title.setOnClickListener(this);
    }

    private void getCayDayLis(final String requestTime){
        // The API client is built with the token of the current user model, so getModel() must
        // return a non-null model before a load starts.
        Call<ResponseBody> call = APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getCaidanDayList(requestTime);
        // The call runs asynchronously; on Android, Retrofit delivers onResponse on the main
        // thread, which lets the callback update the views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        CaidanContentInfo contentInfo = new Gson().fromJson(json, CaidanContentInfo.class);
                        // Success is a 200 code inside the body, checked after the HTTP status.
                        // Any other code shows the body's message as a toast and leaves the screen
                        // as updateUI left it.
                        if (contentInfo.getCode() == 200) {
                            // The full parsed response is also stored on the application object.
                            BaseApplication.getInstance().setCaidanContentInfo(contentInfo);
                            // Each meal is copied only when present. A meal absent from the
                            // response keeps whatever its fields held before, which on a first
                            // load is the initial empty list and null info.
                            if(contentInfo.getData().getBreakfast() != null){
                                infoDaZao = contentInfo.getData().getBreakfast().getInfo();
                                caiListZao = contentInfo.getData().getBreakfast().getFood_list();
                            }
                            if(contentInfo.getData().getLunch() != null){
                                infoDaZhong = contentInfo.getData().getLunch().getInfo();
                                caiListZhong = contentInfo.getData().getLunch().getFood_list();
                            }
                            if(contentInfo.getData().getDinner() != null){
                                infoDaWan = contentInfo.getData().getDinner().getInfo();
                                caiListWan = contentInfo.getData().getDinner().getFood_list();
                            }
                            extractedUI();
                        }else {
                            ToastUtil.show(getActivity(), contentInfo.getMsg());
                        }
                    }else {
                        // For an HTTP error, the error body is parsed as JSON and its msg field is
                        // shown in a centred toast; a body that cannot be read or parsed ends in
                        // the catch blocks, which only log.
                        String result = response.errorBody().string();
                        JSONObject errorJson = new JSONObject(result);
                        String msg = Utils.getJsonStrValue(errorJson, "msg");
                        ToastUtil.showInCenter(getActivity(),msg);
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

    /**
     * Copies the loaded meal data into the views. For info with people 4, dish 3, cuisine A and
     * flavor B, the summary reads 4人、3菜、A、B, and the menu name replaces the date header.
     */
    private void extractedUI() {
        if(infoDaZao != null){
            caidan_name.setText(infoDaZao.getName());
            caidan_tt_peo.setText(infoDaZao.getPeople()+"人、"+infoDaZao.getDish()+"菜、"+infoDaZao.getCuisine()+"、"+infoDaZao.getFlavor());
        }
        if(infoDaZhong != null){
            caidan_name2.setText(infoDaZhong.getName());
            caidan_tt_peo2.setText(infoDaZhong.getPeople()+"人、"+infoDaZhong.getDish()+"菜、"+infoDaZhong.getCuisine()+"、"+infoDaZhong.getFlavor());
        }
        if(infoDaWan != null){
            caidan_name3.setText(infoDaWan.getName());
            caidan_tt_peo3.setText(infoDaWan.getPeople()+"人、"+infoDaWan.getDish()+"菜、"+infoDaWan.getCuisine()+"、"+infoDaWan.getFlavor());
        }
        // Clearing first makes repeated loads replace the grid contents instead of appending to
        // them.
        mAdapterZao.clear();
        mAdapterZhong.clear();
        mAdapterWan.clear();
        mAdapterZao.addAll(caiListZao);
        mAdapterZhong.addAll(caiListZhong);
        mAdapterWan.addAll(caiListWan);
        // A meal section is visible only when its list is non-null and has at least one item.
        r_layout.setVisibility(caiListZao != null && caiListZao.size() > 0 ? View.VISIBLE : View.GONE);
        r_layout2.setVisibility(caiListZhong != null && caiListZhong.size() > 0 ? View.VISIBLE : View.GONE);
        r_layout3.setVisibility(caiListWan != null && caiListWan.size() > 0 ? View.VISIBLE : View.GONE);
        // The empty view shows when all three lists are null or empty; a null breakfast list
        // counts as empty.
        if(caiListZao != null){
            // Trace: with breakfast empty, lunch null and dinner holding two items, control
            // reaches the else at the dinner check and hides the empty view; with all three empty,
            // it is shown.
            if(caiListZao.size() == 0){
                if(caiListZhong == null || caiListZhong.size() == 0){
                    if(caiListWan == null || caiListWan.size() == 0){
                        emp_view.setVisibility(View.VISIBLE);
                    }else{
                        emp_view.setVisibility(View.GONE);
                    }
                }else{
                    emp_view.setVisibility(View.GONE);
                }
            }else{
                emp_view.setVisibility(View.GONE);
            }
        }else{
            emp_view.setVisibility((caiListZhong == null || caiListZhong.size() == 0)
                    && (caiListWan == null || caiListWan.size() == 0) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button has a case; clicks on the title or the calendar area fall through
        // with no action.
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
        }
    }
}
