/*
 * Lets the user edit a saved custom menu that arrives as a parcelable in the starting intent: its
 * name, the people, dish, cuisine and flavor attributes, and its ordered food list. The in-memory
 * copy in dataBean is the single source of edits, and the adapter is kept in step with it, always
 * followed by a trailing placeholder row with id -1 that opens the dish picker. Dishes arrive back
 * through EventBus events of type 0, and removals come either from those events or from the
 * adapter's close button. Saving sends the whole bean as JSON and closes the screen only when the
 * server answers with code 200.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.AddCaiEvent;
import com.melrevik.dailymenu.event.Out8CaiEvent;
import com.melrevik.dailymenu.event.RemoveCaiEvent;
import com.melrevik.dailymenu.event.ReviewChangeEvent;
import com.melrevik.dailymenu.event.SearchItemUpdateCaiEvent;
import com.melrevik.dailymenu.model.SearchForInfo;
import com.melrevik.dailymenu.request.ReqUpdateCusItem;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.CaiAttrInfo;
import com.melrevik.dailymenu.response.CaiCustomListInfo;
import com.melrevik.dailymenu.response.CaidanContentInfo;
import com.melrevik.dailymenu.ui.SelectCaiActivity;
import com.melrevik.dailymenu.ui.dialog.CaiInputDialog;
import com.melrevik.dailymenu.ui.dialog.EditCusNameDialog;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;

import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditCaidanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key shared by start and onCreate; the value must be a parcelable
     * CaiCustomListInfo.DataBean.
     */
    public static final String DATAT_BIN = "DATAT_BIN";


    public static void start(Context context, CaiCustomListInfo.DataBean dataBean) {
        Intent intent = new Intent(context, EditCaidanActivity.class);
        intent.putExtra(DATAT_BIN, dataBean);
        context.startActivity(intent);
    }

    private RecyclerView mEasyRecycler;
    private TextView caidan_name;
    private TextView caidan_peo;
    private TextView caidan_num;
    private TextView caidan_type;
    private TextView caidan_channel;
    private CaiCusListAdapter mAdapter;
    private CaiCustomListInfo.DataBean dataBean;
    private TextView cus_save;
    private ImageView back;

    /**
     * Current selections in the people, dish, cuisine and flavor lists of caiAttrInfoData, in that
     * order. They are passed into CaiInputDialog so it reopens on the last choice. They stay 0
     * when the attribute data or the bean is missing.
     */
    private int index11 = 0;
    private int index12 = 0;
    private int index13 = 0;
    private int index14 = 0;

    private CaiAttrInfo.DataBean caiAttrInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cai);
        // Registration happens before any event can be delivered and is undone in onDestroy.
        EventBus.getDefault().register(this);
        dataBean = getIntent().getParcelableExtra(DATAT_BIN);
        caiAttrInfoData = BaseApplication.getInstance().getAttrInfo();
        initView();


        // initView has already run, so the views are filled before the indices are looked up.
        // indexOf gives -1 when the saved value is not in the attribute list.
        if (caiAttrInfoData != null && dataBean != null) {
            //初始化
            CaidanContentInfo.DataBean.InfoBean food_info = dataBean.getFood_info();
            index11 = caiAttrInfoData.getPeople().indexOf(food_info.getPeople());
            index12 = caiAttrInfoData.getDish().indexOf(food_info.getDish());
            // Cuisine and flavor are lists of beans, so they are first mapped to their names
            // before matching the saved string. For example, a saved cuisine "B" in the names [A,
            // B, C] gives index 1.
            index13 = caiAttrInfoData.getCuisine().stream().map(CaiAttrInfo.DataBean.CuisineBean::getName).collect(Collectors.toList()).indexOf(food_info.getCuisine());
            index14 = caiAttrInfoData.getFlavor().stream().map(CaiAttrInfo.DataBean.FlavorBean::getName).collect(Collectors.toList()).indexOf(food_info.getFlavor());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoveCaiEvent event) {
        if (isFinishing()) {
            return;
        }
        // Only type 0 events belong to this screen; other types are ignored.
        if (event.getType() == 0) {
            int id = event.getId();
            // Removes only the first food whose id matches. The list index equals the adapter
            // position because the adapter holds the food list in the same order, with the
            // placeholder after it.
            for (int j = 0; j < dataBean.getFood_list().size(); j++) {
                CaidanContentInfo.DataBean.FoodListBean bean1 = dataBean.getFood_list().get(j);
                if (bean1.getId() == id) {
                    dataBean.getFood_list().remove(j);
                    mAdapter.remove(j);
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddCaiEvent event) {
        if (isFinishing()) {
            return;
        }

        // Only type 0 events are handled here, matching the type this screen passes to
        // SelectCaiActivity.
        if (event.getType() == 0) {
            //限制最大值
            if (dataBean.getFood_list().size() > 7) {
                EventBus.getDefault().post(new Out8CaiEvent(event.getType()));
                return;
            }
            dataBean.getFood_list().add(event.getBean());
            // The adapter is rebuilt rather than appended to, so the new dish lands before the
            // placeholder and the placeholder stays last.
            mAdapter.clear();
            mAdapter.addAll(dataBean.getFood_list());
            CaidanContentInfo.DataBean.FoodListBean listBean = new CaidanContentInfo.DataBean.FoodListBean();
            listBean.setName("加菜");
            listBean.setId(-1);
            mAdapter.add(listBean);

            // Tells the picker which search result, by index and food id, is now in the menu.
            EventBus.getDefault().post(new SearchItemUpdateCaiEvent(event.getType(), true, event.getIndex(), event.getBean().getId()));
        }
    }


    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        caidan_name = findViewById(R.id.caidan_name);
        caidan_peo = findViewById(R.id.caidan_peo);
        caidan_num = findViewById(R.id.caidan_num);
        caidan_type = findViewById(R.id.caidan_type);
        caidan_channel = findViewById(R.id.caidan_channel);
        cus_save = findViewById(R.id.cus_save);
        cus_save.setOnClickListener(this);
        findViewById(R.id.caidan_input).setOnClickListener(this);
        findViewById(R.id.caidan_edit).setOnClickListener(this);
        mEasyRecycler = findViewById(R.id.rv_caidan);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        mEasyRecycler.setLayoutManager(lm);
        // The adapter's close, add and long-press callbacks all edit dataBean's food list first
        // and then mirror the change in the adapter, so positions stay aligned.
        mAdapter = new CaiCusListAdapter(this, 1);
        mAdapter.setCloseClickListener(new CaiCusListAdapter.CloseClickListener() {
            @Override
            public void onRemoveClick(int position, CaidanContentInfo.DataBean.FoodListBean obj) {
                // The position is used directly on the food list, which is valid because the
                // placeholder is always the last adapter row.
                dataBean.getFood_list().remove(position);
                mAdapter.remove(position);
            }

            @Override
            public void onAddClick() {
                // Opens the picker with type 0 and the current food list. The chosen dishes come
                // back as AddCaiEvent and RemoveCaiEvent rather than as an activity result.
                SelectCaiActivity.start(EditCaidanActivity.this, 0, new SearchForInfo(dataBean.getFood_list()));

            }

            @Override
            public void onLongClick(int position, CaidanContentInfo.DataBean.FoodListBean obj) {
                // A long press moves the item to the top. The adapter is then rebuilt so the
                // placeholder ends up last again. The placeholder itself does not move.
                if (obj.getId() == -1) return;
                CaidanContentInfo.DataBean.FoodListBean bean = dataBean.getFood_list().get(position);
                dataBean.getFood_list().remove(position);
                dataBean.getFood_list().add(0, bean);
                mAdapter.clear();
                mAdapter.addAll(dataBean.getFood_list());

                CaidanContentInfo.DataBean.FoodListBean listBean = new CaidanContentInfo.DataBean.FoodListBean();
                listBean.setName("加菜");
                listBean.setId(-1);
                mAdapter.add(listBean);

            }
        });
        mEasyRecycler.setAdapter(mAdapter);

        // Without a bean the list stays empty and the header texts keep their layout defaults.
        if (dataBean != null) {
            mAdapter.addAll(dataBean.getFood_list());
            CaidanContentInfo.DataBean.FoodListBean listBean = new CaidanContentInfo.DataBean.FoodListBean();
            listBean.setName("加菜");
            listBean.setId(-1);
            mAdapter.add(listBean);

            caidan_name.setText("◆        " + dataBean.getFood_info().getName());
            // Appending "" turns the int count into a string, so setText does not treat it as a
            // resource id.
            caidan_peo.setText(dataBean.getFood_info().getPeople() + "");
            caidan_num.setText(dataBean.getFood_info().getDish() + "");
            caidan_type.setText(dataBean.getFood_info().getCuisine());
            caidan_channel.setText(dataBean.getFood_info().getFlavor());
        }

    }


    /**
     * Sends the full menu, including the edited info fields and the current food order, in a
     * single JSON request. The placeholder row lives only in the adapter and is therefore never
     * sent.
     */
    private void updateCusItem() {
        CaidanContentInfo.DataBean.InfoBean food_info = dataBean.getFood_info();
        ReqUpdateCusItem req = new ReqUpdateCusItem(
                dataBean.getId(),
                food_info.getName(), food_info.getPeople(), food_info.getDish(),
                food_info.getCuisine(), food_info.getFlavor(), dataBean.getFood_list());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        // The API is built with the user token held by the application model, and the call runs
        // asynchronously.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).updateCusItem(body).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // The HTTP status can be successful while the app-level code still reports
                        // an error, so both checks are needed.
                        String jsonStr = response.body().string();
                        BaseResponse baseResponse = new Gson().fromJson(jsonStr, BaseResponse.class);
                        if (baseResponse.getCode() == 200) {
                            // Lets other screens refresh their copy of the menus before this one
                            // closes.
                            EventBus.getDefault().post(new ReviewChangeEvent());
                            ToastUtil.show(EditCaidanActivity.this, "保存成功");
                            // The 700 ms delay keeps the success toast visible before finish().
                            // Posting through a view puts finish() on the main thread.
                            caidan_name.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    finish();
                                }
                            }, 700);
                        } else {
                            ToastUtil.showInCenter(EditCaidanActivity.this, baseResponse.getMsg());

                        }
                    } else {
                        ToastUtil.showInCenter(EditCaidanActivity.this, response.message());

                    }
                } catch (Exception ex) {
                    // Failures in reading or parsing the body are only logged, and the screen
                    // stays open.
                    LogUtil.d("", ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failure: the throwable's message is shown and the screen stays
                // open.
                ToastUtil.showInCenter(EditCaidanActivity.this, t.getMessage());

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.caidan_edit:
                // The dialog starts with the current name. On confirm, both the header and
                // dataBean are updated, but nothing is saved until cus_save is pressed.
                new EditCusNameDialog(this, dataBean.getFood_info().getName()) {
                    @Override
                    public void onClickNoOK(String caiName) {
                        caidan_name.setText("◆        " + caiName);
                        dataBean.getFood_info().setName(caiName);
                    }
                }.show();
                break;
            case R.id.caidan_input:
                // The current four indices are passed in, and the dialog returns both the chosen
                // values and their new indices.
                new CaiInputDialog(this, caiAttrInfoData, index11, index12, index13, index14) {
                    @Override
                    public void onClickNoOK(int people, int dish, String cuisine, String flavor, int index1, int index2, int index3, int index4) {
                        // Storing the returned indices means the next opening of the dialog starts
                        // on these choices.
                        EditCaidanActivity.this.index11 = index1;
                        EditCaidanActivity.this.index12 = index2;
                        EditCaidanActivity.this.index13 = index3;
                        EditCaidanActivity.this.index14 = index4;
                        caidan_peo.setText(people + "");
                        caidan_num.setText(dish + "");
                        caidan_type.setText(cuisine + "");
                        caidan_channel.setText(flavor + "");

                        // Only the in-memory info is changed here; updateCusItem sends it later.
                        dataBean.getFood_info().setPeople(people);
                        dataBean.getFood_info().setDish(dish);
                        dataBean.getFood_info().setCuisine(cuisine);
                        dataBean.getFood_info().setFlavor(flavor);

                    }
                }.show();
                break;
            case R.id.cus_save:
                updateCusItem();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
