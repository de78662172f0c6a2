/*
 * Shows and edits the three meal menus of one day, fed by the breakfast, lunch and dinner parts of
 * a day-list response and numbered 1, 2 and 3 in every request and event. onViewCreated picks the
 * date, then starts the attribute-option request and updateUI, whose getCayDayLis loads that day
 * and also the day before and the week before. Each successful answer ends in extractedUI, which
 * copies the shared per-meal fields into the labels and adapters. Edits arrive from clicks, from
 * adapter callbacks and from EventBus events; each changes the per-meal list or info first, then
 * the views, then uploads the whole list or info through updateFood or updateInfos. A meal holds
 * at most eight dishes, and its add button hides when it reaches that count.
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
import com.melrevik.dailymenu.event.AddCaiEvent;
import com.melrevik.dailymenu.event.LoginStatusEvent;
import com.melrevik.dailymenu.event.Out8CaiEvent;
import com.melrevik.dailymenu.event.RemoveCaiEvent;
import com.melrevik.dailymenu.event.ReviewChangeEvent;
import com.melrevik.dailymenu.event.SearchItemUpdateCaiEvent;
import com.melrevik.dailymenu.event.UpdateCaiEvent;
import com.melrevik.dailymenu.model.SearchForInfo;
import com.melrevik.dailymenu.request.ReqAutoMenu;
import com.melrevik.dailymenu.request.ReqSaveChang;
import com.melrevik.dailymenu.request.ReqUpdateFood;
import com.melrevik.dailymenu.request.ReqUpdateInfo;
import com.melrevik.dailymenu.response.AutoCaiInfo;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.CaiAttrInfo;
import com.melrevik.dailymenu.response.CaiCustomListInfo;
import com.melrevik.dailymenu.response.CaidanContentInfo;
import com.melrevik.dailymenu.ui.HomeOneActivity;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.SelectCaiActivity;
import com.melrevik.dailymenu.ui.dialog.CaiInputDialog;
import com.melrevik.dailymenu.ui.dialog.CancDialog;
import com.melrevik.dailymenu.ui.dialog.EditCusNameDialog;
import com.melrevik.dailymenu.ui.dialog.SaveCusDialog;
import com.melrevik.dailymenu.ui.dialog.SelectDateDialog;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.date.utils.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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

/**
 * Each kind of state comes in three copies, one per meal: the unsuffixed, "2" and "3" views and
 * the Zao, Zhong and Wan data go with slots 1, 2 and 3, the same number used as caiBie or type by
 * requests and events. The fragment is the click listener for all the buttons set up in initViews.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView caidan_name;
    private TextView caidan_peo, caidan_peo2, caidan_peo3;
    private TextView caidan_num, caidan_num2, caidan_num3;
    private TextView caidan_type, caidan_type2, caidan_type3;
    private TextView save_cc, save_cc2, save_cc3;     //保存长用
    private TextView caidan_channel, caidan_channel2, caidan_channel3;
    private LinearLayout caidan_input, caidan_input2, caidan_input3;
    private FrameLayout rili_layout;
    private ImageView back;
    private ImageView add_caidan, add_caidan2, add_caidan3;
    private ImageView caidan_edit, caidan_edit2, caidan_edit3;

    private TextView bst_title;
    private TextView tv_rili;
    private TextView cai_tuijian, cai_tuijian2, cai_tuijian3;      //智能推荐
    private TextView cai_changyong, cai_changyong2, cai_changyong3;    //常用选菜
    private TextView befo_cai, befo_cai2, befo_cai3;   //前一天
    private TextView befobefo_cai, befobefo_cai2, befobefo_cai3;   //前一周

    private TextView caidan_name2, caidan_name3;

    /**
     * One grid list and one adapter per meal. The adapter's rows mirror the matching caiList field
     * in the same order, so a position reported by the adapter is also used as an index into that
     * list.
     */
    private RecyclerView mEasyRecyclerZao, mEasyRecyclerZhong, mEasyRecyclerWan;
    private CaiListAdapter mAdapterZao, mAdapterZhong, mAdapterWan;

    /**
     * Dishes of the shown day for slot 1. The list is replaced whole by server answers, copies of
     * earlier days, saved menus or recommendations, and it is edited in place by add, remove and
     * reorder. The code allows these lists to be null and treats null as an empty meal with room
     * for dishes.
     */
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZao = new ArrayList<>();
    /**
     * The LastDay and LastWeek lists cache the meals of the day before and of seven days before.
     * getCayLastDayLis fills them, and updateCaiItem copies them into the current list.
     */
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZaoLastDay = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZaoLastWeek = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZhong = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZhongLastDay = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListZhongLastWeek = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListWan = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListWanLastDay = new ArrayList<>();
    private List<CaidanContentInfo.DataBean.FoodListBean> caiListWanLastWeek = new ArrayList<>();
    /**
     * Menu info per meal and day: name, people, dish count, cuisine and flavor. It is null until a
     * response or event supplies it, and extractedUI leaves a meal's labels untouched while its
     * info is null.
     */
    private CaidanContentInfo.DataBean.InfoBean infoDaZao;
    private CaidanContentInfo.DataBean.InfoBean infoDaZaoLastDay;
    private CaidanContentInfo.DataBean.InfoBean infoDaZaoLastWeek;
    private CaidanContentInfo.DataBean.InfoBean infoDaZhong;
    private CaidanContentInfo.DataBean.InfoBean infoDaZhongLastDay;
    private CaidanContentInfo.DataBean.InfoBean infoDaZhongLastWeek;
    private CaidanContentInfo.DataBean.InfoBean infoDaWan;
    private CaidanContentInfo.DataBean.InfoBean infoDaWanLastDay;
    private CaidanContentInfo.DataBean.InfoBean infoDaWanLastWeek;

    /**
     * These flags start false and are only ever set to true, when the matching earlier-day menu
     * arrives; they decide whether the copy-from-earlier buttons show.
     */
    private boolean hasLastDayZao = false;
    private boolean hasLastDayZhong = false;
    private boolean hasLastDayWan = false;
    private boolean hasLastWeekZao = false;
    private boolean hasLastWeekZhong = false;
    private boolean hasLastWeekWan = false;

    private View rootView;
    /**
     * True when the fragment runs as the single-day screen. It then shows the back button, hides
     * the calendar entry and finishes its activity before opening another date.
     */
    private boolean isOneHome = false;
    private String oneDate = "";

    /**
     * Option lists for people, dish count, cuisine and flavor, null until getCaiAttribute
     * succeeds. While null, the input dialogs do not open and extractedUI skips the index lookup.
     */
    private CaiAttrInfo.DataBean caiAttrInfoData;//基本属性
    /**
     * Positions in the option lists that the input dialog preselects. The first digit is the meal
     * slot and the second the attribute (1 people, 2 dish count, 3 cuisine, 4 flavor), so index23
     * is the cuisine position for slot 2. They start at 0 and are set either by extractedUI, where
     * a value missing from the options gives -1, or by the dialog's own result.
     */
    private int index11 = 0;
    private int index12 = 0;
    private int index13 = 0;
    private int index14 = 0;
    private int index21 = 0;
    private int index22 = 0;
    private int index23 = 0;
    private int index24 = 0;
    private int index31 = 0;
    private int index32 = 0;
    private int index33 = 0;
    private int index34 = 0;

    /**
     * 子tab栏上用户选择的属性信息
     */
    private int repeople1, repeople2, repeople3;
    /**
     * Zero people or zero dishes, the int default, makes the recommend button open the input
     * dialog first instead of asking for a menu.
     */
    private int redish1, redish2, redish3;
    private String recuisine1, recuisine2, recuisine3;
    private String reflavor1, reflavor2, reflavor3;
    /**
     * Date of the shown day in the form Utils.getCurrDateFor returns. It is today at construction,
     * is replaced by the ONE_DATE argument on the single-day screen, and is sent with every menu
     * request.
     */
    private String reDate = Utils.getCurrDateFor();

    /**
     * Argument keys, written by newInstance and read back in onViewCreated.
     */
    public static final String TYPE_IS_ONE = "TYPE_IS_ONE";
    public static final String ONE_DATE = "ONE_DATE";
    /**
     * Values for the type argument of updateCaiItem; any value other than UP_TYPE_WEEK is treated
     * as the day before.
     */
    public static final int UP_TYPE_DAY = 0;
    public static final int UP_TYPE_WEEK = 1;
    public static final String TAG_IS_ONE_ID = "TAG_IS_ONE_ID";

    /**
     * Puts both values in the argument Bundle, so they are available again when the system
     * re-creates the fragment. The date only takes effect when isOne is true and the date is
     * non-empty.
     */
    public static HomeFragment newInstance(boolean isOne, String date) {
        final Bundle args = new Bundle();
        args.putBoolean(TYPE_IS_ONE, isOne);
        args.putString(ONE_DATE, date);
        final HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The inflated view is kept in rootView and returned again if the fragment builds its view
        // a second time. initViews still runs each time, finding the views and creating fresh
        // adapters and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        initViews();
        // Lets the @Subscribe handlers below receive add, remove and update events posted
        // elsewhere. They touch views and adapters, so they rely on initViews having run; each
        // new view registers again, as onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, after initViews has run in onCreateView, because back and
        // rili_layout must already be bound before their visibility is set below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isOneHome = bundle.getBoolean(TYPE_IS_ONE);
            oneDate = bundle.getString(ONE_DATE);
        }
        // Example: newInstance(true, someDate) makes reDate that date, while newInstance(false,
        // someDate) keeps today's date.
        if (isOneHome && !oneDate.isEmpty()) {
            reDate = oneDate;
        }

        // On the single-day screen the back button shows and the calendar entry is hidden; the
        // main screen is the other way round.
        back.setVisibility(isOneHome ? View.VISIBLE : View.GONE);
        rili_layout.setVisibility(isOneHome ? View.GONE : View.VISIBLE);
        // Both calls start network requests that may finish in either order. extractedUI runs
        // after each one, so labels and option positions come out right whichever answers first.
        getCaiAttribute();
        updateUI();
    }

    /**
     * Resets the screen for reDate and reloads it. The title shows weekday and date, the three
     * menu names get a default built from the date and a meal word, the attribute labels are
     * blanked and the adapters emptied, and then getCayDayLis fetches the day's menus. A default
     * name stays only for a meal whose info is still null after the response.
     */
    private void updateUI() {
        bst_title.setText(Utils.getWeek(reDate) + "(" + Utils.getDate(reDate) + ")");
        tv_rili.setText(Utils.getDateDay(reDate) + "");
        caidan_name.setText(Utils.getDate(reDate) + "早餐");
        caidan_name2.setText(Utils.getDate(reDate) + "午餐");
        caidan_name3.setText(Utils.getDate(reDate) + "晚餐");
        caidan_peo.setText("");
        caidan_num.setText("");
        caidan_type.setText("");
        caidan_channel.setText("");

        caidan_peo2.setText("");
        caidan_num2.setText("");
        caidan_type2.setText("");
        caidan_channel2.setText("");

        caidan_peo3.setText("");
        caidan_num3.setText("");
        caidan_type3.setText("");
        caidan_channel3.setText("");
        // Only the adapters are cleared, not the caiList fields, so the grids stay empty until
        // extractedUI refills them from the response.
        mAdapterZao.clear();
        mAdapterZhong.clear();
        mAdapterWan.clear();
        getCayDayLis(reDate);

    }

    //菜单编辑监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoveCaiEvent event) {
        // Removes the dish whose id matches the event's from the meal chosen by the event type (1,
        // 2 or 3; any other value does nothing). EventBus delivers this on the main thread, and
        // the event is ignored while the activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        if (event.getType() == 1) {
            //早餐菜单删除
            for (int i = 0; i < caiListZao.size(); i++) {
                // On a match the same position is removed from both the adapter and the list so
                // they stay aligned, and the shortened list is uploaded. The add button reappears
                // once fewer than eight dishes remain: removing one of eight leaves seven and
                // shows it.
                if (event.getId() == caiListZao.get(i).getId()) {
                    mAdapterZao.remove(i);
                    caiListZao.remove(i);
                    updateFood(reDate, 1, caiListZao);
                    add_caidan.setVisibility(caiListZao == null || caiListZao.size() < 8 ? View.VISIBLE : View.GONE);

                }
            }

        } else if (event.getType() == 2) {
            //中餐帮助菜单删除
            for (int i = 0; i < caiListZhong.size(); i++) {
                if (event.getId() == caiListZhong.get(i).getId()) {
                    mAdapterZhong.remove(i);
                    caiListZhong.remove(i);
                    updateFood(reDate, 2, caiListZhong);
                    add_caidan2.setVisibility(caiListZhong == null || caiListZhong.size() < 8 ? View.VISIBLE : View.GONE);
                }
            }
        } else if (event.getType() == 3) {
            //晚餐帮助菜单删除
            for (int i = 0; i < caiListWan.size(); i++) {
                if (event.getId() == caiListWan.get(i).getId()) {
                    mAdapterWan.remove(i);
                    caiListWan.remove(i);
                    updateFood(reDate, 3, caiListWan);
                    add_caidan3.setVisibility(caiListWan == null || caiListWan.size() < 8 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    //菜单编辑监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddCaiEvent event) {
        // Appends the event's dish to the meal chosen by the event type unless that meal already
        // holds eight. The outcome goes back over EventBus: Out8CaiEvent when full, or
        // SearchItemUpdateCaiEvent with the event's index and the dish id when added, so the
        // screen that posted the add can update itself.
        if (getActivity().isFinishing()) {
            return;
        }
        if (event.getType() == 1) {
            //早餐菜单添加
            if (caiListZao == null) {
                // A null list, possible after a server answer, is replaced with an empty one so
                // the size check and the add below can run.
                caiListZao = new ArrayList<>();
            }
            // A size above seven means eight dishes are already there. Example: with seven dishes
            // the add goes through, the list reaches eight and the add button hides; a further add
            // posts Out8CaiEvent and changes nothing.
            if (caiListZao.size() > 7) {
                //超过8道菜
                EventBus.getDefault().post(new Out8CaiEvent(event.getType()));
            } else {
                // The list and the adapter are appended separately, and both get the dish at the
                // end, so they keep the same order.
                caiListZao.add(event.getBean());
                mAdapterZao.add(event.getBean());
                updateFood(reDate, 1, caiListZao);
                add_caidan.setVisibility(caiListZao.size() < 8 ? View.VISIBLE : View.GONE);
                EventBus.getDefault().post(new SearchItemUpdateCaiEvent(event.getType(), true, event.getIndex(), event.getBean().getId()));
            }

        } else if (event.getType() == 2) {
            //中餐菜单添加
            if (caiListZhong == null) {
                caiListZhong = new ArrayList<>();
            }
            if (caiListZhong.size() > 7) {
                //超过8道菜
                EventBus.getDefault().post(new Out8CaiEvent(event.getType()));
            } else {
                caiListZhong.add(event.getBean());
                mAdapterZhong.add(event.getBean());
                updateFood(reDate, 2, caiListZhong);
                add_caidan2.setVisibility(caiListZhong.size() < 8 ? View.VISIBLE : View.GONE);
                EventBus.getDefault().post(new SearchItemUpdateCaiEvent(event.getType(), true, event.getIndex(), event.getBean().getId()));
            }
        } else if (event.getType() == 3) {
            //晚餐菜单添加
            if (caiListWan == null) {
                caiListWan = new ArrayList<>();
            }
            if (caiListWan.size() > 7) {
                //超过8道菜
                EventBus.getDefault().post(new Out8CaiEvent(event.getType()));
            } else {
                caiListWan.add(event.getBean());
                mAdapterWan.add(event.getBean());
                updateFood(reDate, 3, caiListWan);
                add_caidan3.setVisibility(caiListWan.size() < 8 ? View.VISIBLE : View.GONE);
                EventBus.getDefault().post(new SearchItemUpdateCaiEvent(event.getType(), true, event.getIndex(), event.getBean().getId()));
            }
        }
    }

    //菜单编辑监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateCaiEvent event) {
        // Replaces a whole meal with a saved menu. Types 1 and 2 pick those meals, any other
        // non-zero type goes to slot 3, and type 0 is ignored.
        if (getActivity().isFinishing() || event.getType() == 0) {
            return;
        }
        // The bean holds a saved menu's info and dishes. A copy of them replaces the whole meal, and
        // both parts are uploaded afterwards.
        CaiCustomListInfo.DataBean bean = event.getDataBean();
        if (event.getType() == 1) {
            //早餐
            infoDaZao = bean.getFood_info();
            // The list is copied, so later edits to this meal leave the saved menu's own list as
            // it was.
            caiListZao = bean.getFood_list() == null ? null : new ArrayList<>(bean.getFood_list());
        } else if (event.getType() == 2) {
            infoDaZhong = bean.getFood_info();
            caiListZhong = bean.getFood_list() == null ? null : new ArrayList<>(bean.getFood_list());
        } else {
            infoDaWan = bean.getFood_info();
            caiListWan = bean.getFood_list() == null ? null : new ArrayList<>(bean.getFood_list());
        }
        // extractedUI refreshes all three meals. When the new info is non-null, it also writes the
        // info's name into the label that updateInfos reads next.
        extractedUI();
        if (event.getType() == 1) {
            // Info and dishes go up in two separate requests, both for the shown date.
            updateInfos(reDate, 1, caidan_name.getText().toString(), repeople1, redish1, recuisine1, reflavor1);
            updateFood(reDate, 1, caiListZao);
        } else if (event.getType() == 2) {
            updateInfos(reDate, 2, caidan_name2.getText().toString(), repeople2, redish2, recuisine2, reflavor2);
            updateFood(reDate, 2, caiListZhong);
        } else {
            updateInfos(reDate, 3, caidan_name3.getText().toString(), repeople3, redish3, recuisine3, reflavor3);
            updateFood(reDate, 3, caiListWan);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginStatusEvent event) {
        // After a login the attributes and the shown day's menus are loaded again for the user.
        if (event.isLogin()) {
            getCaiAttribute();
            updateUI();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so each view lifetime registers exactly once.
        // EventBus rejects registering a subscriber that is already registered.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Binds every view of the layout and makes this fragment the click listener of the buttons. It
     * also sets up the three grids, each with an adapter whose close and long-click callbacks edit
     * the matching meal. It must run before anything touches the view fields, including the event
     * handlers.
     */
    public void initViews() {
        befo_cai = (TextView) rootView.findViewById(R.id.befo_cai);
        befobefo_cai = (TextView) rootView.findViewById(R.id.befobefo_cai);
        befo_cai2 = (TextView) rootView.findViewById(R.id.befo_cai2);
        befobefo_cai2 = (TextView) rootView.findViewById(R.id.befobefo_cai2);
        befo_cai3 = (TextView) rootView.findViewById(R.id.befo_cai3);
        befobefo_cai3 = (TextView) rootView.findViewById(R.id.befobefo_cai3);
        befo_cai.setOnClickListener(this);
        befobefo_cai.setOnClickListener(this);
        befo_cai2.setOnClickListener(this);
        befobefo_cai2.setOnClickListener(this);
        befo_cai3.setOnClickListener(this);
        befobefo_cai3.setOnClickListener(this);

        bst_title = (TextView) rootView.findViewById(R.id.bst_title);
        tv_rili = (TextView) rootView.findViewById(R.id.tv_rili);
        rili_layout = (FrameLayout) rootView.findViewById(R.id.rili_layout);
        rili_layout.setOnClickListener(this);
        back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(this);

        cai_tuijian = (TextView) rootView.findViewById(R.id.cai_tuijian);
        cai_tuijian2 = (TextView) rootView.findViewById(R.id.cai_tuijian2);
        cai_tuijian3 = (TextView) rootView.findViewById(R.id.cai_tuijian3);
        cai_tuijian.setOnClickListener(this);
        cai_tuijian2.setOnClickListener(this);
        cai_tuijian3.setOnClickListener(this);

        cai_changyong = (TextView) rootView.findViewById(R.id.cai_changyong);
        cai_changyong2 = (TextView) rootView.findViewById(R.id.cai_changyong2);
        cai_changyong3 = (TextView) rootView.findViewById(R.id.cai_changyong3);
        cai_changyong.setOnClickListener(this);
        cai_changyong2.setOnClickListener(this);
        cai_changyong3.setOnClickListener(this);

        caidan_edit = (ImageView) rootView.findViewById(R.id.caidan_edit);
        caidan_edit2 = (ImageView) rootView.findViewById(R.id.caidan_edit2);
        caidan_edit3 = (ImageView) rootView.findViewById(R.id.caidan_edit3);
        caidan_edit.setOnClickListener(this);
        caidan_edit2.setOnClickListener(this);
        caidan_edit3.setOnClickListener(this);

        caidan_name = (TextView) rootView.findViewById(R.id.caidan_name);
        caidan_name2 = (TextView) rootView.findViewById(R.id.caidan_name2);
        caidan_name3 = (TextView) rootView.findViewById(R.id.caidan_name3);

        caidan_peo = (TextView) rootView.findViewById(R.id.caidan_peo);
        caidan_peo2 = (TextView) rootView.findViewById(R.id.caidan_peo2);
        caidan_peo3 = (TextView) rootView.findViewById(R.id.caidan_peo3);

        caidan_num = (TextView) rootView.findViewById(R.id.caidan_num);
        caidan_num2 = (TextView) rootView.findViewById(R.id.caidan_num2);
        caidan_num3 = (TextView) rootView.findViewById(R.id.caidan_num3);

        caidan_type = (TextView) rootView.findViewById(R.id.caidan_type);
        caidan_type2 = (TextView) rootView.findViewById(R.id.caidan_type2);
        caidan_type3 = (TextView) rootView.findViewById(R.id.caidan_type3);

        save_cc = (TextView) rootView.findViewById(R.id.save_cc);
        save_cc2 = (TextView) rootView.findViewById(R.id.save_cc2);
        save_cc3 = (TextView) rootView.findViewById(R.id.save_cc3);
        save_cc.setOnClickListener(this);
        save_cc2.setOnClickListener(this);
        save_cc3.setOnClickListener(this);

        caidan_channel = (TextView) rootView.findViewById(R.id.caidan_channel);
        caidan_channel2 = (TextView) rootView.findViewById(R.id.caidan_channel2);
        caidan_channel3 = (TextView) rootView.findViewById(R.id.caidan_channel3);

        caidan_input = (LinearLayout) rootView.findViewById(R.id.caidan_input);
        caidan_input.setOnClickListener(this);
        caidan_input2 = (LinearLayout) rootView.findViewById(R.id.caidan_input2);
        caidan_input2.setOnClickListener(this);
        caidan_input3 = (LinearLayout) rootView.findViewById(R.id.caidan_input3);
        caidan_input3.setOnClickListener(this);

        add_caidan = (ImageView) rootView.findViewById(R.id.add_caidan);
        add_caidan2 = (ImageView) rootView.findViewById(R.id.add_caidan2);
        add_caidan3 = (ImageView) rootView.findViewById(R.id.add_caidan3);
        add_caidan.setOnClickListener(this);
        add_caidan2.setOnClickListener(this);
        add_caidan3.setOnClickListener(this);

        mEasyRecyclerZao = (RecyclerView) rootView.findViewById(R.id.rv_caidan);
        // Two columns per grid.
        mEasyRecyclerZao.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mEasyRecyclerZhong = (RecyclerView) rootView.findViewById(R.id.rv_caidan2);
        mEasyRecyclerZhong.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mEasyRecyclerWan = (RecyclerView) rootView.findViewById(R.id.rv_caidan3);
        mEasyRecyclerWan.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mAdapterZao = new CaiListAdapter(getActivity());

        // Callbacks for slot 1; the other two adapters get the same pair for slots 2 and 3.
        mAdapterZao.setCaiClickListener(new CaiListAdapter.CaiClickListener() {
            @Override
            public void onCloseClick(int index, CaidanContentInfo.DataBean.FoodListBean bean) {
                // Asks before removing, with the current menu name in the message. On confirm, the
                // index given by the adapter is removed from both the adapter and the list, which
                // hits the right dish only while the two hold the same order. The shortened list
                // is then uploaded.
                new CancDialog(getActivity(), "是否从菜单" + caidan_name.getText().toString() + "中删除") {
                    @Override
                    public void onClickNoOK() {
                        mAdapterZao.remove(index);
                        caiListZao.remove(index);
                        updateFood(reDate, 1, caiListZao);
                        add_caidan.setVisibility(caiListZao == null || caiListZao.size() < 8 ? View.VISIBLE : View.GONE);

                    }
                }.show();
            }

            @Override
            public void onLongClick(int position, CaidanContentInfo.DataBean.FoodListBean bean) {
                // Moves the long-pressed dish to the front. Example: [A, B, C] with C pressed at
                // position 2 becomes [C, A, B]; the adapter is rebuilt from the list and the new
                // order is uploaded.
                caiListZao.remove(position);
                caiListZao.add(0, bean);
                mAdapterZao.clear();
                mAdapterZao.addAll(caiListZao);
                updateFood(reDate, 1, caiListZao);
                add_caidan.setVisibility(caiListZao == null || caiListZao.size() < 8 ? View.VISIBLE : View.GONE);

            }
        });

        mAdapterZhong = new CaiListAdapter(getActivity());

        mAdapterZhong.setCaiClickListener(new CaiListAdapter.CaiClickListener() {
            @Override
            public void onCloseClick(int index, CaidanContentInfo.DataBean.FoodListBean bean) {
                new CancDialog(getActivity(), "是否从菜单" + caidan_name2.getText().toString() + "中删除") {
                    @Override
                    public void onClickNoOK() {
                        mAdapterZhong.remove(index);
                        caiListZhong.remove(index);
                        updateFood(reDate, 2, caiListZhong);
                        add_caidan2.setVisibility(caiListZhong == null || caiListZhong.size() < 8 ? View.VISIBLE : View.GONE);
                    }
                }.show();
            }

            @Override
            public void onLongClick(int position, CaidanContentInfo.DataBean.FoodListBean bean) {
                caiListZhong.remove(position);
                caiListZhong.add(0, bean);
                mAdapterZhong.clear();
                mAdapterZhong.addAll(caiListZhong);
                updateFood(reDate, 2, caiListZhong);
                add_caidan2.setVisibility(caiListZhong == null || caiListZhong.size() < 8 ? View.VISIBLE : View.GONE);
            }
        });

        mAdapterWan = new CaiListAdapter(getActivity());

        mAdapterWan.setCaiClickListener(new CaiListAdapter.CaiClickListener() {
            @Override
            public void onCloseClick(int index, CaidanContentInfo.DataBean.FoodListBean bean) {
                new CancDialog(getActivity(), "是否从菜单" + caidan_name3.getText().toString() + "中删除") {
                    @Override
                    public void onClickNoOK() {
                        mAdapterWan.remove(index);
                        caiListWan.remove(index);
                        updateFood(reDate, 3, caiListWan);
                        add_caidan3.setVisibility(caiListWan == null || caiListWan.size() < 8 ? View.VISIBLE : View.GONE);
                    }
                }.show();
            }

            @Override
            public void onLongClick(int position, CaidanContentInfo.DataBean.FoodListBean bean) {
                caiListWan.remove(position);
                caiListWan.add(0, bean);
                mAdapterWan.clear();
                mAdapterWan.addAll(caiListWan);
                updateFood(reDate, 3, caiListWan);
                add_caidan3.setVisibility(caiListWan == null || caiListWan.size() < 8 ? View.VISIBLE : View.GONE);
            }
        });

        // Adapters are attached only after their listeners are set.
        mEasyRecyclerZao.setAdapter(mAdapterZao);
        mEasyRecyclerZhong.setAdapter(mAdapterZhong);
        mEasyRecyclerWan.setAdapter(mAdapterWan);
        bst_title.setOnClickListener(this);
    }

    private void getCayDayLis(String date) {
        // Loads the menus of one date. A successful answer with code 200 is stored on the
        // application, and its breakfast, lunch and dinner parts go into slots 1, 2 and 3 before
        // extractedUI runs. Other codes show the response's msg, read and parse errors are only
        // logged, and a network failure does nothing.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getCaidanDayList(date).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        CaidanContentInfo contentInfo = gson.fromJson(json, CaidanContentInfo.class);
                        if (contentInfo.getCode() == 200) {
                            BaseApplication.getInstance().setCaidanContentInfo(contentInfo);

                            // A part missing from the answer leaves that slot's info and list as
                            // they were.
                            if (contentInfo.getData().getBreakfast() != null) {
                                infoDaZao = contentInfo.getData().getBreakfast().getInfo();
                                caiListZao = contentInfo.getData().getBreakfast().getFood_list();
                            }
                            if (contentInfo.getData().getLunch() != null) {
                                infoDaZhong = contentInfo.getData().getLunch().getInfo();
                                caiListZhong = contentInfo.getData().getLunch().getFood_list();
                            }
                            if (contentInfo.getData().getDinner() != null) {
                                infoDaWan = contentInfo.getData().getDinner().getInfo();
                                caiListWan = contentInfo.getData().getDinner().getFood_list();
                            }
                            extractedUI();
                        } else {
                            ToastUtil.show(getActivity(), contentInfo.getMsg());
                        }
                    } else {
                        // For a non-success status the error body is read as JSON and its msg
                        // field shown; a body that is not JSON ends in the JSONException log
                        // instead.
                        String json = response.errorBody().string();
                        String msg = Utils.getJsonStrValue(new JSONObject(json), "msg");
                        ToastUtil.showInCenter(getActivity(), msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }//访问网络失败
        });
        // Started right after the day request is queued, not from its callback, so the three
        // requests run at the same time.
        getCayLastDayLis(date);
    }

    /**
     * 更新ui界面
     */
    private void extractedUI() {
        // Pushes the current per-meal fields into the screen. For each meal with info, it copies
        // people, dish count, cuisine and flavor into the re* fields, fills the labels and, once
        // options are known, finds their positions. It then rebuilds all three adapters from the
        // lists and sets each add button by the eight-dish limit. It runs after every change that
        // replaces a whole meal and after the options arrive.
        if (infoDaZao != null) {
            repeople1 = infoDaZao.getPeople();
            redish1 = infoDaZao.getDish();
            recuisine1 = infoDaZao.getCuisine();
            reflavor1 = infoDaZao.getFlavor();
            caidan_name.setText(infoDaZao.getName());
            caidan_peo.setText(infoDaZao.getPeople() + "");
            caidan_num.setText(infoDaZao.getDish() + "");
            caidan_type.setText(infoDaZao.getCuisine());
            caidan_channel.setText(infoDaZao.getFlavor());
            // Option indexes are derived only once the attribute lists have arrived. That request
            // runs alongside the menu request; if the menu comes first, getCaiAttribute runs this
            // again once the lists arrive. indexOf gives -1 when a value is not among the
            // options.
            if (caiAttrInfoData != null) {
                // Example: with people options 1, 2, 4, 6 and a menu for 4 people, index11 becomes
                // 2, the position the input dialog then preselects.
                index11 = caiAttrInfoData.getPeople().indexOf(infoDaZao.getPeople());
                index12 = caiAttrInfoData.getDish().indexOf(infoDaZao.getDish());
                // Cuisine and flavor options are beans, so each is mapped to its name first and
                // the menu's string is looked up among those names.
                index13 = caiAttrInfoData.getCuisine().stream().map(CaiAttrInfo.DataBean.CuisineBean::getName).collect(Collectors.toList()).indexOf(infoDaZao.getCuisine());
                index14 = caiAttrInfoData.getFlavor().stream().map(CaiAttrInfo.DataBean.FlavorBean::getName).collect(Collectors.toList()).indexOf(infoDaZao.getFlavor());
            }
        }
        if (infoDaZhong != null) {
            repeople2 = infoDaZhong.getPeople();
            redish2 = infoDaZhong.getDish();
            recuisine2 = infoDaZhong.getCuisine();
            reflavor2 = infoDaZhong.getFlavor();
            caidan_name2.setText(infoDaZhong.getName());
            caidan_peo2.setText(infoDaZhong.getPeople() + "");
            caidan_num2.setText(infoDaZhong.getDish() + "");
            caidan_type2.setText(infoDaZhong.getCuisine());
            caidan_channel2.setText(infoDaZhong.getFlavor());
            if (caiAttrInfoData != null) {
                index21 = caiAttrInfoData.getPeople().indexOf(infoDaZhong.getPeople());
                index22 = caiAttrInfoData.getDish().indexOf(infoDaZhong.getDish());
                index23 = caiAttrInfoData.getCuisine().stream().map(CaiAttrInfo.DataBean.CuisineBean::getName).collect(Collectors.toList()).indexOf(infoDaZhong.getCuisine());
                index24 = caiAttrInfoData.getFlavor().stream().map(CaiAttrInfo.DataBean.FlavorBean::getName).collect(Collectors.toList()).indexOf(infoDaZhong.getFlavor());
            }
        }
        if (infoDaWan != null) {
            repeople3 = infoDaWan.getPeople();
            redish3 = infoDaWan.getDish();
            recuisine3 = infoDaWan.getCuisine();
            reflavor3 = infoDaWan.getFlavor();
            caidan_name3.setText(infoDaWan.getName());
            caidan_peo3.setText(infoDaWan.getPeople() + "");
            caidan_num3.setText(infoDaWan.getDish() + "");
            caidan_type3.setText(infoDaWan.getCuisine());
            caidan_channel3.setText(infoDaWan.getFlavor());
            if (caiAttrInfoData != null) {
                index31 = caiAttrInfoData.getPeople().indexOf(infoDaWan.getPeople());
                index32 = caiAttrInfoData.getDish().indexOf(infoDaWan.getDish());
                index33 = caiAttrInfoData.getCuisine().stream().map(CaiAttrInfo.DataBean.CuisineBean::getName).collect(Collectors.toList()).indexOf(infoDaWan.getCuisine());
                index34 = caiAttrInfoData.getFlavor().stream().map(CaiAttrInfo.DataBean.FlavorBean::getName).collect(Collectors.toList()).indexOf(infoDaWan.getFlavor());
            }
        }

        // The adapters are cleared and then refilled, so they match the lists exactly whatever
        // they held before.
        mAdapterZao.clear();
        mAdapterZhong.clear();
        mAdapterWan.clear();
        mAdapterZao.addAll(caiListZao);
        mAdapterZhong.addAll(caiListZhong);
        mAdapterWan.addAll(caiListWan);
        // A null list counts as empty, so the add button shows for it.
        add_caidan.setVisibility(caiListZao == null || caiListZao.size() < 8 ? View.VISIBLE : View.GONE);
        add_caidan2.setVisibility(caiListZhong == null || caiListZhong.size() < 8 ? View.VISIBLE : View.GONE);
        add_caidan3.setVisibility(caiListWan == null || caiListWan.size() < 8 ? View.VISIBLE : View.GONE);
    }

    private void getCayLastDayLis(String date) {
        // Loads the days one and seven days before the given date, using offsets -1 and -7 through
        // DataUtils.getSomeDays, in two parallel requests. Their meals are cached in the LastDay
        // and LastWeek fields, which drive the copy buttons and feed updateCaiItem. Errors are
        // handled as in getCayDayLis.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getCaidanDayList(DataUtils.getSomeDays(date, -1)).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        CaidanContentInfo contentInfo = gson.fromJson(json, CaidanContentInfo.class);
                        if (contentInfo.getCode() == 200) {
                            BaseApplication.getInstance().setCaidanContentInfo(contentInfo);

                            if (contentInfo.getData().getBreakfast() != null) {
                                infoDaZaoLastDay = contentInfo.getData().getBreakfast().getInfo();
                                caiListZaoLastDay = contentInfo.getData().getBreakfast().getFood_list();
                                // For breakfast, a menu counts as present only when its info
                                // exists and has at least one person.
                                if (infoDaZaoLastDay != null && infoDaZaoLastDay.getPeople() > 0) {
                                    hasLastDayZao = true;
                                }

                            }
                            if (contentInfo.getData().getLunch() != null) {
                                infoDaZhongLastDay = contentInfo.getData().getLunch().getInfo();
                                caiListZhongLastDay = contentInfo.getData().getLunch().getFood_list();
                                // As for breakfast, the copy-from-yesterday button appears only
                                // when yesterday's menu has info with at least one person.
                                if (infoDaZhongLastDay != null && infoDaZhongLastDay.getPeople() > 0) {
                                    hasLastDayZhong = true;
                                }
                            }
                            if (contentInfo.getData().getDinner() != null) {
                                infoDaWanLastDay = contentInfo.getData().getDinner().getInfo();
                                caiListWanLastDay = contentInfo.getData().getDinner().getFood_list();
                                if (infoDaWanLastDay != null && infoDaWanLastDay.getPeople() > 0) {
                                    hasLastDayWan = true;
                                }
                            }
                            // The buttons' visibility is set only on a code-200 answer; after any
                            // other result they keep their current state.
                            befo_cai.setVisibility(hasLastDayZao ? View.VISIBLE : View.GONE);
                            befo_cai2.setVisibility(hasLastDayZhong ? View.VISIBLE : View.GONE);
                            befo_cai3.setVisibility(hasLastDayWan ? View.VISIBLE : View.GONE);
                        } else {
                            ToastUtil.show(getActivity(), contentInfo.getMsg());
                        }
                    } else {
                        String json = response.errorBody().string();
                        String msg = Utils.getJsonStrValue(new JSONObject(json), "msg");
                        ToastUtil.showInCenter(getActivity(), msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }//访问网络失败
        });

        // Same handling for the day seven days before, filling the LastWeek fields and the
        // befobefo buttons.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getCaidanDayList(DataUtils.getSomeDays(date, -7)).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        CaidanContentInfo contentInfo = gson.fromJson(json, CaidanContentInfo.class);
                        if (contentInfo.getCode() == 200) {
                            BaseApplication.getInstance().setCaidanContentInfo(contentInfo);

                            if (contentInfo.getData().getBreakfast() != null) {
                                infoDaZaoLastWeek = contentInfo.getData().getBreakfast().getInfo();
                                caiListZaoLastWeek = contentInfo.getData().getBreakfast().getFood_list();
                                // Here a meal counts as present whenever its part exists in the
                                // answer, without the people check that the day-before request
                                // applies.
                                hasLastWeekZao = true;
                            }
                            if (contentInfo.getData().getLunch() != null) {
                                infoDaZhongLastWeek = contentInfo.getData().getLunch().getInfo();
                                caiListZhongLastWeek = contentInfo.getData().getLunch().getFood_list();
                                hasLastWeekZhong = true;
                            }
                            if (contentInfo.getData().getDinner() != null) {
                                infoDaWanLastWeek = contentInfo.getData().getDinner().getInfo();
                                caiListWanLastWeek = contentInfo.getData().getDinner().getFood_list();
                                hasLastWeekWan = true;

                            }
                            befobefo_cai.setVisibility(hasLastWeekZao ? View.VISIBLE : View.GONE);
                            befobefo_cai2.setVisibility(hasLastWeekZhong ? View.VISIBLE : View.GONE);
                            befobefo_cai3.setVisibility(hasLastWeekWan ? View.VISIBLE : View.GONE);
                        } else {
                            ToastUtil.show(getActivity(), contentInfo.getMsg());
                        }
                    } else {
                        String json = response.errorBody().string();
                        String msg = Utils.getJsonStrValue(new JSONObject(json), "msg");
                        ToastUtil.showInCenter(getActivity(), msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }//访问网络失败
        });

    }


    /**
     * Copies a meal from the day before (any type but UP_TYPE_WEEK) or from a week before into the
     * shown day, then uploads it. index picks the meal: 1, 2, or anything else for slot 3. The
     * info object is assigned directly, not duplicated, and with no cached data both info and list
     * become null.
     */
    public void updateCaiItem(int type, int index) {
        if (index == 1) {
            if (type == UP_TYPE_WEEK) {
                //一周前
                infoDaZao = infoDaZaoLastWeek;
                // A copy becomes today's list, so later edits to today's meal leave the cached
                // earlier-day list as it was.
                caiListZao = caiListZaoLastWeek == null ? null : new ArrayList<>(caiListZaoLastWeek);
            } else {
                //前一天
                infoDaZao = infoDaZaoLastDay;
                caiListZao = caiListZaoLastDay == null ? null : new ArrayList<>(caiListZaoLastDay);
            }
        } else if (index == 2) {
            if (type == UP_TYPE_WEEK) {
                //一周前
                infoDaZhong = infoDaZhongLastWeek;
                caiListZhong = caiListZhongLastWeek == null ? null : new ArrayList<>(caiListZhongLastWeek);
            } else {
                //前一天
                infoDaZhong = infoDaZhongLastDay;
                caiListZhong = caiListZhongLastDay == null ? null : new ArrayList<>(caiListZhongLastDay);
            }
        } else {
            if (type == UP_TYPE_WEEK) {
                //一周前
                infoDaWan = infoDaWanLastWeek;
                caiListWan = caiListWanLastWeek == null ? null : new ArrayList<>(caiListWanLastWeek);
            } else {
                //前一天
                infoDaWan = infoDaWanLastDay;
                caiListWan = caiListWanLastDay == null ? null : new ArrayList<>(caiListWanLastDay);
            }

        }
        // extractedUI puts the copied name into the label before it is read for the upload. If the
        // copied info is null, the label and re* values keep the shown day's data, and that is
        // what gets sent.
        extractedUI();
        if (index == 1) {
            updateInfos(reDate, 1, caidan_name.getText().toString(), repeople1, redish1, recuisine1, reflavor1);
            updateFood(reDate, 1, caiListZao);
        } else if (index == 2) {
            updateInfos(reDate, 2, caidan_name2.getText().toString(), repeople2, redish2, recuisine2, reflavor2);
            updateFood(reDate, 2, caiListZhong);
        } else {
            updateInfos(reDate, 3, caidan_name3.getText().toString(), repeople3, redish3, recuisine3, reflavor3);
            updateFood(reDate, 3, caiListWan);
        }
    }

    //获取基本属性
    private void getCaiAttribute() {
        // Fetches the option lists. On code 200 it stores them in the field and on the
        // application, then runs extractedUI so meals already loaded get their option positions.
        // Other results show a message or are logged, as in getCayDayLis.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getCaiAttribute().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        CaiAttrInfo attrInfo = gson.fromJson(json, CaiAttrInfo.class);
                        if (attrInfo.getCode() == 200) {
                            caiAttrInfoData = attrInfo.getData();
                            BaseApplication.getInstance().setAttrInfo(caiAttrInfoData);
                            extractedUI();
                        } else {
                            ToastUtil.show(getActivity(), attrInfo.getMsg());
                        }
                    } else {
                        String json = response.errorBody().string();
                        String msg = Utils.getJsonStrValue(new JSONObject(json), "msg");
                        ToastUtil.showInCenter(getActivity(), msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }//访问网络失败
        });

    }

    //更新菜单上的菜
    private void updateFood(String updateTime, int caiBie, List<CaidanContentInfo.DataBean.FoodListBean> foodList) {
        // Uploads a meal's full dish list for a date and slot as JSON. It always sends the whole
        // list, never a change, so each call carries the meal's complete current state. The local
        // list and views are already changed when this runs and stay so if the request fails; only
        // a toast reports a non-200 code, an HTTP error or a network failure.
        ReqUpdateFood req = new ReqUpdateFood(updateTime, caiBie, foodList);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).updateFoods(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        BaseResponse baseResponse = gson.fromJson(json, BaseResponse.class);
                        if (baseResponse.getCode() != 200) {
                            ToastUtil.showInCenter(getActivity(), baseResponse.getMsg());
                        }

                    } else {
                        ToastUtil.showInCenter(getActivity(), response.message());
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showInCenter(getActivity(), t.getMessage());
            }
        });
    }

    //更新菜单信息
    private void updateInfos(String updateTime, int caiBie, String groupName, int people, int dish, String
            cuisine, String flavor) {
        // Uploads a meal's info: the date, the slot, the name that callers take from the label,
        // people, dish count, cuisine and flavor. Results are reported as in updateFood, and
        // nothing local is reverted on failure.
        ReqUpdateInfo req = new ReqUpdateInfo(updateTime, caiBie, groupName, people, dish, cuisine, flavor);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).updateInfos(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        BaseResponse baseResponse = gson.fromJson(json, BaseResponse.class);
                        if (baseResponse.getCode() != 200) {
                            ToastUtil.showInCenter(getActivity(), baseResponse.getMsg());
                        }

                    } else {
                        ToastUtil.showInCenter(getActivity(), response.message());
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showInCenter(getActivity(), t.getMessage());
            }
        });
    }

    //智能推荐
    private void getAutoMenu(int people, int dish, String cuisine, String flavor, String updateTime, int
            caiBie, String groupName) {
        // Asks before a recommendation replaces dishes. A slot holding at least one dish shows a
        // confirmation, while a null or empty slot goes straight to getTuijian. Example: breakfast
        // with three dishes shows the dialog, and getTuijian runs only if the user confirms.
        boolean isGet = true;
        if (caiBie == 1) {
            if (caiListZao != null && caiListZao.size() != 0) {
                isGet = false;
            }
        }
        if (caiBie == 2) {
            if (caiListZhong != null && caiListZhong.size() != 0) {
                isGet = false;
            }
        }
        if (caiBie == 3) {
            if (caiListWan != null && caiListWan.size() != 0) {
                isGet = false;
            }
        }

        if (isGet) {
            getTuijian(people, dish, cuisine, flavor, updateTime, caiBie, groupName);
        } else {
            new CancDialog(getActivity(), "智能推荐将抹去之前的选菜\n为您推荐") {
                @Override
                public void onClickNoOK() {
                    getTuijian(people, dish, cuisine, flavor, updateTime, caiBie, groupName);
                }
            }.show();
        }
    }

    private void getTuijian(int people, int dish, String cuisine, String flavor, String updateTime, int
            caiBie, String groupName) {
        // Requests a recommended dish list for the given attributes. On code 200 the returned list
        // becomes the slot's list and adapter contents (caiBie 1, 2, or anything else for slot 3)
        // and is uploaded with updateFood.
        ReqAutoMenu req = new ReqAutoMenu(people, dish, cuisine, flavor, updateTime, caiBie, groupName);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).autoMenu(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        String json = response.body().string();
                        AutoCaiInfo menuInfo = gson.fromJson(json, AutoCaiInfo.class);
                        if (menuInfo.getCode() == 200) {
                            List<CaidanContentInfo.DataBean.FoodListBean> dataBeans = menuInfo.getData();
                            if (caiBie == 1) {
                                caiListZao = dataBeans;
                                mAdapterZao.clear();
                                mAdapterZao.addAll(dataBeans);
                                // The request carries updateTime while the upload uses reDate.
                                // Every caller in this class passes reDate, so both are the same
                                // date.
                                updateFood(reDate, 1, caiListZao);

                            } else if (caiBie == 2) {
                                caiListZhong = dataBeans;
                                mAdapterZhong.clear();
                                mAdapterZhong.addAll(dataBeans);
                                updateFood(reDate, 2, caiListZhong);
                            } else {
                                caiListWan = dataBeans;
                                mAdapterWan.clear();
                                mAdapterWan.addAll(dataBeans);
                                updateFood(reDate, 3, caiListWan);
                            }
                            // All three buttons are recomputed although only one slot changed. A
                            // recommendation of eight or more dishes hides that slot's button.
                            add_caidan.setVisibility(caiListZao == null || caiListZao.size() < 8 ? View.VISIBLE : View.GONE);
                            add_caidan2.setVisibility(caiListZhong == null || caiListZhong.size() < 8 ? View.VISIBLE : View.GONE);
                            add_caidan3.setVisibility(caiListWan == null || caiListWan.size() < 8 ? View.VISIBLE : View.GONE);
                        } else {
                            ToastUtil.showInCenter(getActivity(), menuInfo.getMsg());
                        }
                    } else {
                        ToastUtil.showInCenter(getActivity(), response.message());
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showInCenter(getActivity(), t.getMessage());
            }
        });
    }

    //常用菜添加
    private void addCustom(String groupName, int people, int dish, String cuisine, String flavor, List<CaidanContentInfo.DataBean.FoodListBean> foodList) {
        // Saves the meal's name, attributes and dishes as a custom menu. The callback is typed on
        // BaseResponse, so the body arrives already parsed. On success a ReviewChangeEvent tells
        // subscribers that the saved menus changed; a failure shows msg from the body or, for an
        // HTTP error, from the error body JSON.
        ReqSaveChang req = new ReqSaveChang(groupName, people, dish, cuisine, flavor, foodList);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).addCustom(requestBody).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    if (response.isSuccessful() && response.body().getCode() == 200) {
                        ToastUtil.showInCenter(getActivity(), "添加成功");
                        EventBus.getDefault().post(new ReviewChangeEvent());
                    } else {
                        ToastUtil.showInCenter(getActivity(), response.isSuccessful() ? response.body().getMsg()
                                : Utils.getJsonStrValue(new JSONObject(response.errorBody().string()), "msg"));
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ToastUtil.showInCenter(getActivity(), t.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // One handler for every button bound in initViews, dispatched by view id. Most actions
        // first pass Utils.checkLogin; the back, custom-tab, input and copy-from-earlier buttons
        // do not.
        switch (v.getId()) {
            case R.id.rili_layout:
                // The picked date always opens a new HomeOneActivity. On the single-day screen the
                // current activity finishes first, so the new day replaces it instead of stacking
                // on top.
                if (Utils.checkLogin(getActivity())) {
                    SelectDateDialog dialog = new SelectDateDialog(getActivity(), reDate) {
                        @Override
                        public void onClickNoOK() {

                        }

                    };
                    dialog.setOnItemClick(new SelectDateDialog.OnItemClick() {
                        @Override
                        public void onItemClick(String date) {
                            dialog.dismiss();
                            if (isOneHome) {
                                getActivity().finish();
                            }
                            HomeOneActivity.start(getActivity(), date);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.back:
                getActivity().finish();
                break;
            // Switches to the custom-menu tab with the meal number. The host is cast to
            // MainActivity, so this relies on that activity hosting the fragment.
            case R.id.cai_changyong://常用菜
                ((MainActivity) getActivity()).toCusTab(1);
                break;
            case R.id.cai_changyong2://常用菜
                ((MainActivity) getActivity()).toCusTab(2);
                break;
            case R.id.cai_changyong3://常用菜
                ((MainActivity) getActivity()).toCusTab(3);
                break;
            case R.id.add_caidan:
                if (Utils.checkLogin(getActivity())) {
                    // Opens dish selection for slot 1 and passes all three current lists, so the
                    // selection screen sees what each meal already holds.
                    SelectCaiActivity.start(getActivity(), 1, new SearchForInfo(caiListZao, caiListZhong, caiListWan));
                }
                break;
            case R.id.add_caidan2:
                if (Utils.checkLogin(getActivity())) {
                    SelectCaiActivity.start(getActivity(), 2, new SearchForInfo(caiListZao, caiListZhong, caiListWan));
                }
                break;
            case R.id.add_caidan3:
                if (Utils.checkLogin(getActivity())) {
                    SelectCaiActivity.start(getActivity(), 3, new SearchForInfo(caiListZao, caiListZhong, caiListWan));
                }
                break;
            case R.id.caidan_input:
                // The attribute dialog opens without recommending afterwards; it stays closed
                // until the option lists have loaded.
                inputCai1(false);
                break;
            case R.id.caidan_input2:
                inputCai2(false);
                break;
            case R.id.caidan_input3:
                inputCai3(false);
                break;
            case R.id.cai_tuijian:
                if (Utils.checkLogin(getActivity())) {
                    // With people or dish count still zero, the input dialog opens in recommend
                    // mode, so the recommendation runs once the user confirms the attributes.
                    // Otherwise it runs at once with the stored values.
                    if (repeople1 == 0 || redish1 == 0) {
                        inputCai1(true);
                    } else {
                        getAutoMenu(repeople1, redish1, recuisine1, reflavor1, reDate, 1, caidan_name.getText().toString());
                    }
                }
                break;
            case R.id.cai_tuijian2:
                if (Utils.checkLogin(getActivity())) {
                    if (repeople2 == 0 || redish2 == 0) {
                        inputCai2(true);
                    } else {
                        getAutoMenu(repeople2, redish2, recuisine2, reflavor2, reDate, 2, caidan_name2.getText().toString());
                    }
                }
                break;
            case R.id.cai_tuijian3:
                if (Utils.checkLogin(getActivity())) {
                    if (repeople3 == 0 || redish3 == 0) {
                        inputCai3(true);
                    } else {
                        getAutoMenu(repeople3, redish3, recuisine3, reflavor3, reDate, 3, caidan_name3.getText().toString());
                    }
                }
                break;
            case R.id.save_cc:
                //保存到常用
                if (Utils.checkLogin(getActivity())) {
                    // The dialog starts with the current menu name. The confirmed name is saved
                    // with the meal, and if it differs from the label, the label and the server
                    // info take it too.
                    new SaveCusDialog(getActivity(), caidan_name.getText().toString()) {
                        @Override
                        public void onClickNoOK(String content) {
                            addCustom(content, repeople1, redish1, recuisine1, reflavor1, caiListZao);
                            if (!content.equals(caidan_name.getText().toString())) {
                                caidan_name.setText(content);
                                updateInfos(reDate, 1, caidan_name.getText().toString(), repeople1, redish1, recuisine1, reflavor1);
                            }
                        }
                    }.show();
                }
                break;
            case R.id.save_cc2:
                //保存到常用
                if (Utils.checkLogin(getActivity())) {
                    new SaveCusDialog(getActivity(), caidan_name2.getText().toString()) {
                        @Override
                        public void onClickNoOK(String content) {
                            addCustom(content, repeople2, redish2, recuisine2, reflavor2, caiListZhong);
                            if (!content.equals(caidan_name2.getText().toString())) {
                                caidan_name2.setText(content);
                                updateInfos(reDate, 2, caidan_name2.getText().toString(), repeople2, redish2, recuisine2, reflavor2);
                            }
                        }
                    }.show();
                }
                break;
            case R.id.save_cc3:
                //保存到常用
                if (Utils.checkLogin(getActivity())) {
                    new SaveCusDialog(getActivity(), caidan_name3.getText().toString()) {
                        @Override
                        public void onClickNoOK(String content) {
                            addCustom(content, repeople3, redish3, recuisine3, reflavor3, caiListWan);
                            if (!content.equals(caidan_name3.getText().toString())) {
                                caidan_name3.setText(content);
                                updateInfos(reDate, 3, caidan_name3.getText().toString(), repeople3, redish3, recuisine3, reflavor3);
                            }
                        }
                    }.show();
                }
                break;
            case R.id.befo_cai:
                //前一天早
                updateCaiItem(UP_TYPE_DAY, 1);
                break;
            case R.id.befobefo_cai:
                //前一周早
                updateCaiItem(UP_TYPE_WEEK, 1);
                break;
            case R.id.befo_cai2:
                //前一天中
                updateCaiItem(UP_TYPE_DAY, 2);
                break;
            case R.id.befobefo_cai2:
                //前一周中
                updateCaiItem(UP_TYPE_WEEK, 2);
                break;
            case R.id.befo_cai3:
                //前一天晚
                updateCaiItem(UP_TYPE_DAY, 3);
                break;
            case R.id.befobefo_cai3:
                //前一周晚
                updateCaiItem(UP_TYPE_WEEK, 3);
                break;
            case R.id.caidan_edit:
                //修改名称
                if (Utils.checkLogin(getActivity())) {
                    // Renames the menu: the label takes the new name, and the info is uploaded
                    // again with the meal's current attributes.
                    EditCusNameDialog dialog = new EditCusNameDialog(getActivity(), caidan_name.getText().toString()) {
                        @Override
                        public void onClickNoOK(String content) {
                            caidan_name.setText(content);
                            updateInfos(reDate, 1, caidan_name.getText().toString(), repeople1, redish1, recuisine1, reflavor1);

                        }
                    };
                    dialog.show();
                }
                break;
            case R.id.caidan_edit2:
                //修改名称
                if (Utils.checkLogin(getActivity())) {
                    EditCusNameDialog dialog = new EditCusNameDialog(getActivity(), caidan_name2.getText().toString()) {
                        @Override
                        public void onClickNoOK(String content) {
                            caidan_name2.setText(content);
                            updateInfos(reDate, 2, caidan_name2.getText().toString(), repeople2, redish2, recuisine2, reflavor2);
                        }
                    };
                    dialog.show();
                }
                break;
            case R.id.caidan_edit3:
                //修改名称
                if (Utils.checkLogin(getActivity())) {
                    EditCusNameDialog dialog = new EditCusNameDialog(getActivity(), caidan_name3.getText().toString()) {
                        @Override
                        public void onClickNoOK(String content) {
                            caidan_name3.setText(content);
                            updateInfos(reDate, 3, caidan_name3.getText().toString(), repeople3, redish3, recuisine3, reflavor3);
                        }
                    };
                    dialog.show();
                }
                break;

        }
    }

    /**
     * Opens the attribute dialog for slot 3, preselected by the stored positions. Confirming
     * stores the positions and values, updates the labels and uploads the info; when isTui is set,
     * it then continues into getAutoMenu with the new values.
     */
    private void inputCai3(boolean isTui) {
        // Without the option lists the dialog is not opened. This call loads them, and the user
        // has to tap again.
        if (caiAttrInfoData == null) {
            getCaiAttribute();//获取基本属性列表
        } else {
            CaiInputDialog dialog = new CaiInputDialog(getActivity(), caiAttrInfoData, index31, index32, index33, index34) {
                @Override
                public void onClickNoOK(int people, int dish, String cuisine, String flavor, int index1, int index2, int index3, int index4) {
                    // Storing them makes the dialog reopen on the same options.
                    index31 = index1;
                    index32 = index2;
                    index33 = index3;
                    index34 = index4;

                    repeople3 = people;
                    redish3 = dish;
                    recuisine3 = cuisine;
                    reflavor3 = flavor;

                    caidan_peo3.setText(people + "");
                    caidan_num3.setText(dish + "");
                    caidan_type3.setText(cuisine + "");
                    caidan_channel3.setText(flavor + "");

                    updateInfos(reDate, 3, caidan_name3.getText().toString(), repeople3, redish3, recuisine3, reflavor3);
                    // isTui is true only when the recommend button found people or dish count at
                    // zero.
                    if (isTui) {
                        getAutoMenu(repeople3, redish3, recuisine3, reflavor3, reDate, 3, caidan_name3.getText().toString());
                    }
                }
            };
            dialog.show();
        }
    }

    /**
     * Same flow as inputCai3, for slot 2, using index21 to index24 and the second row of labels.
     */
    private void inputCai2(boolean isTui) {
        if (caiAttrInfoData == null) {
            getCaiAttribute();//获取基本属性列表
        } else {
            CaiInputDialog dialog = new CaiInputDialog(getActivity(), caiAttrInfoData, index21, index22, index23, index24) {
                @Override
                public void onClickNoOK(int people, int dish, String cuisine, String flavor, int index1, int index2, int index3, int index4) {
                    index21 = index1;
                    index22 = index2;
                    index23 = index3;
                    index24 = index4;

                    repeople2 = people;
                    redish2 = dish;
                    recuisine2 = cuisine;
                    reflavor2 = flavor;

                    caidan_peo2.setText(people + "");
                    caidan_num2.setText(dish + "");
                    caidan_type2.setText(cuisine + "");
                    caidan_channel2.setText(flavor + "");
                    updateInfos(reDate, 2, caidan_name2.getText().toString(), repeople2, redish2, recuisine2, reflavor2);
                    if (isTui) {
                        getAutoMenu(repeople2, redish2, recuisine2, reflavor2, reDate, 2, caidan_name2.getText().toString());
                    }

                }
            };
            dialog.show();
        }
    }

    /**
     * Same flow as inputCai3, for slot 1, using index11 to index14 and the first row of labels.
     */
    private void inputCai1(boolean isTui) {
        if (caiAttrInfoData == null) {
            getCaiAttribute();//获取基本属性列表
        } else {
            CaiInputDialog dialog = new CaiInputDialog(getActivity(), caiAttrInfoData, index11, index12, index13, index14) {
                @Override
                public void onClickNoOK(int people, int dish, String cuisine, String flavor, int index1, int index2, int index3, int index4) {
                    index11 = index1;
                    index12 = index2;
                    index13 = index3;
                    index14 = index4;

                    repeople1 = people;
                    redish1 = dish;
                    recuisine1 = cuisine;
                    reflavor1 = flavor;

                    caidan_peo.setText(people + "");
                    caidan_num.setText(dish + "");
                    caidan_type.setText(cuisine + "");
                    caidan_channel.setText(flavor + "");
                    updateInfos(reDate, 1, caidan_name.getText().toString(), repeople1, redish1, recuisine1, reflavor1);
                    if (isTui) {
                        getAutoMenu(repeople1, redish1, recuisine1, reflavor1, reDate, 1, caidan_name.getText().toString());
                    }

                }
            };
            dialog.show();
        }
    }

    /**
     * Bundles the three current lists, as the add buttons do, for a caller outside this fragment;
     * null lists are passed on as they are.
     */
    public SearchForInfo getSearchForInfo() {
        return new SearchForInfo(caiListZao, caiListZhong, caiListWan);
    }


}
