/*
 * Shows the logged-in user's saved custom menu items from the server, or an empty layout with an
 * add button when logged out or when the list is empty. onCreateView wires the views and adapter,
 * registers with EventBus and calls getDataList. getDataList checks the login state and either
 * calls getMyCustom, whose callback fills the adapter, or shows the empty state. Row buttons in
 * CustomListAdapter lead to a confirmed delete through delCustom, to EditCaidanActivity, or to
 * posting an UpdateCaiEvent. Every visibility change here toggles the list against the pair
 * emp_layout and add_chang, so exactly one side shows.
 */
package com.melrevik.dailymenu.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.base.BaseFragment;
import com.melrevik.dailymenu.event.LoginStatusEvent;
import com.melrevik.dailymenu.event.ReviewChangeEvent;
import com.melrevik.dailymenu.event.UpdateCaiEvent;
import com.melrevik.dailymenu.event.UserDataEvent;
import com.melrevik.dailymenu.request.ReqDelcustom;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.CaiCustomListInfo;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.dialog.AddCaiDialog;
import com.melrevik.dailymenu.ui.dialog.CancDialog;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewFragment extends BaseFragment implements View.OnClickListener,
        RecyclerArrayAdapter.OnItemClickListener {

    private View           rootView;
    private EasyRecyclerView mEasyRecyclerView;
    private CustomListAdapter mDateAdapter;
    private LinearLayout emp_layout;

    private ImageView add_chang;

    public static ReviewFragment newInstance() {
        Bundle args = new Bundle();
        ReviewFragment fragment = new ReviewFragment();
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
        // The inflated view is kept in rootView and reused when the view is recreated, but
        // initViews still runs each time, so views are looked up again and a new adapter replaces
        // the old one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_review, container, false);
        }
        initViews();
        // Subscribes the @Subscribe handlers below, which EventBus delivers on the main thread,
        // for as long as this view lives; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        // Runs on every view creation, so the list is fetched again whenever the fragment's view
        // is rebuilt.
        getDataList();
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView. EventBus throws if the same subscriber is
        // registered twice, so the next onCreateView depends on this call.
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        emp_layout = rootView.findViewById(R.id.emp_layout);
        add_chang = rootView.findViewById(R.id.add_chang);

        mEasyRecyclerView = (EasyRecyclerView) rootView.findViewById(R.id.qarecycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mEasyRecyclerView.setLayoutManager(linearLayoutManager);
        mDateAdapter = new CustomListAdapter(getActivity());
        add_chang.setOnClickListener(this);
        mDateAdapter.setOnItemClickListener(this);

        // The adapter reports each row action with the row's position and bean. A delete goes
        // through a confirmation dialog and only reaches delCustom from its onClickNoOK. The
        // position is passed along so the row can be removed locally once the server accepts the
        // delete.
        mDateAdapter.setSrarClickListener(new CustomListAdapter.StarClickListener() {
            @Override
            public void onDelClick(int position, CaiCustomListInfo.DataBean bean) {
                new CancDialog(getActivity(), "是否从常用菜单删除"){
                    @Override
                    public void onClickNoOK() {
                        delCustom(position,bean.getId());
                    }
                }.show();
            }

            @Override
            public void onEditClick(int position, CaiCustomListInfo.DataBean content) {
                // Opens the editor with the bean stored at this position in the adapter's data.
                CaiCustomListInfo.DataBean dataBean = mDateAdapter.getAllData().get(position);
                EditCaidanActivity.start(getActivity(),dataBean);
            }

            @Override
            public void onAddClick(int position, CaiCustomListInfo.DataBean content) {
                // cusType comes from the host, which must be a MainActivity for this cast to work.
                // When it is 0, AddCaiDialog lets the user choose a type and that index goes into
                // the event. Any other value is used directly once the user confirms the
                // replacement. For example, cusType 2 posts UpdateCaiEvent(2, content).
                int cusType = ((MainActivity) getActivity()).getCusType();
                if (cusType == 0){
                    new AddCaiDialog(getActivity()){
                        @Override
                        public void onClickNoOK(int typeIndex) {
                            EventBus.getDefault().post(new UpdateCaiEvent(typeIndex,content));
                        }
                    }.show();

                }else {
                    new CancDialog(getActivity(), "是否替换成新菜单"){
                        @Override
                        public void onClickNoOK() {
                            EventBus.getDefault().post(new UpdateCaiEvent(cusType,content));
                        }
                    }.show();
                }
            }
        });
        mEasyRecyclerView.setAdapter(mDateAdapter);
    }


    /**
     * When logged out, no request is made and the empty state is shown straight away.
     */
    private void getDataList() {
        if (BaseApplication.getInstance().isLogin()) {
            getMyCustom();
        } else {
            mEasyRecyclerView.setVisibility(View.GONE);
            emp_layout.setVisibility(View.VISIBLE);
            add_chang.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the token-authorised request asynchronously. Retrofit on Android calls these callbacks
     * on the main thread, so the views are updated directly inside them.
     */
    private void getMyCustom() {
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken())
                .getMyCustomList()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                // The body is read as a string and parsed with Gson. HTTP success
                                // is not enough: the payload's own code must also be 200.
                                String json = response.body().string();
                                CaiCustomListInfo caiCustom = new Gson().fromJson(json, CaiCustomListInfo.class);
                                if (caiCustom.getCode() == 200){
                                    // If the data is null or empty, the empty state is shown and
                                    // the adapter is not cleared.
                                    if (caiCustom.getData() == null || caiCustom.getData().size() == 0){
                                        emp_layout.setVisibility(View.VISIBLE);
                                        add_chang.setVisibility(View.VISIBLE);
                                        mEasyRecyclerView.setVisibility(View.GONE);
                                    }else {
                                        mEasyRecyclerView.setVisibility(View.VISIBLE);
                                        // clear before addAll replaces the rows instead of adding
                                        // to them. Without it, every reload would append the list
                                        // again.
                                        mDateAdapter.clear();
                                        mDateAdapter.addAll(caiCustom.getData());
                                        emp_layout.setVisibility(View.GONE);
                                        add_chang.setVisibility(View.GONE);
                                    }
                                }else {
                                    // When the payload code is not 200, the server's msg is
                                    // toasted and the current visibility stays as it is.
                                    ToastUtil.showInCenter(getActivity(),caiCustom.getMsg());
                                }
                            }else {
                                // An HTTP error body is parsed as JSON and its msg field is
                                // toasted. If that body is not valid JSON, the JSONException is
                                // only logged and nothing is shown to the user.
                                String json = response.errorBody().string();
                                String msg = Utils.getJsonStrValue(new JSONObject(json), "msg");
                                ToastUtil.showInCenter(getActivity(),msg);
                            }

                        } catch (IOException ex) {
                            LogUtil.d("", ex);
                        }catch (JSONException ex) {
                            LogUtil.d("", ex);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure, such as no network, toasts the exception message.
                        ToastUtil.showInCenter(getActivity(), t.getMessage());
                    }
                });
    }

    @Override
    public void onItemClick(int position) {
    }

    /**
     * Sends the id wrapped in ReqDelcustom as a UTF-8 JSON body. On success it removes only the
     * row at dataPosition and does not fetch the list again.
     */
    private void delCustom(int dataPosition,int customId){
        ReqDelcustom request = new ReqDelcustom(customId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(request));
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken())
                .deleteCustom(body)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        try {
                            if (response.isSuccessful()&& response.body().getCode() == 200) {
                                mDateAdapter.remove(dataPosition);
                                // The remaining row count decides the view state. For example,
                                // deleting the only row leaves a size of 0, so the empty layout
                                // and add button come back.
                                if (mDateAdapter.getAllData().size() > 0){
                                    emp_layout.setVisibility(View.GONE);
                                    add_chang.setVisibility(View.GONE);
                                    mEasyRecyclerView.setVisibility(View.VISIBLE);
                                }else {
                                    emp_layout.setVisibility(View.VISIBLE);
                                    add_chang.setVisibility(View.VISIBLE);
                                    mEasyRecyclerView.setVisibility(View.GONE);
                                }
                            }else {
                                // The message comes from the response body when HTTP succeeded but
                                // the code was not 200. Otherwise it is the msg field of the error
                                // body. The catch-all below only logs parse and read errors.
                                ToastUtil.showInCenter(getActivity(),response.isSuccessful() ? response.body().getMsg()
                                        : Utils.getJsonStrValue(new JSONObject(response.errorBody().string()), "msg"));
                            }

                        } catch (Exception ex) {
                            LogUtil.d("", ex);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        ToastUtil.show(getActivity(), t.getMessage());
                    }
                });
    }



    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The add button sends the user to the host's tab at index 1.
        if (vid == R.id.add_chang) {
            ((MainActivity) getActivity()).selectTab(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserDataEvent event) {
        getDataList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginStatusEvent event) {
        // A logout hides the list without clearing the adapter. A login shows the list before the
        // fetch returns, and getMyCustom may then switch to the empty state if no data comes back.
        if (!event.isLogin) {
            mEasyRecyclerView.setVisibility(View.GONE);
            emp_layout.setVisibility(View.VISIBLE);
            add_chang.setVisibility(View.VISIBLE);
        } else {
            mEasyRecyclerView.setVisibility(View.VISIBLE);
            emp_layout.setVisibility(View.GONE);
            add_chang.setVisibility(View.GONE);
            getMyCustom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReviewChangeEvent event) {
        // Skips the reload while the host activity is finishing.
        if (!getActivity().isFinishing()) {
            getDataList();
        }
    }


}
