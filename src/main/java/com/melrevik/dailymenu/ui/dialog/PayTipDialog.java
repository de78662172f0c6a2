/*
 * Offers to unlock an item with the user's coin balance or, when the balance falls short, to pay
 * for one of a horizontal list of purchase options. onCreate styles the window as a full-width
 * bottom sheet. initViews reads the current balance from the application model, compares it with
 * the price, and picks which list and button to show. A button press then dismisses the dialog and
 * reports either onUnlockLev or onPayUnlock with the chosen option.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.adapter.PayListAdapter;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.response.PayListResponse;

import java.util.List;

public abstract class PayTipDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Title, price and options come only from the four-argument constructor; the other
     * constructors leave mOptions null and paCoin zero.
     */
    private String mTitle = "";
    private int paCoin;

    private TextView my_cre;
    private TextView lev_title;
    private TextView lev_cre;
    private TextView tv_ok;
    private TextView tv_ok2;

    private RecyclerView mEasyRecyclerView;
    private PayListAdapter mLevAdapter;
    private List<PayListResponse.DataBean.OptionsBean> mOptions;
    /**
     * Set by the adapter's item click; null until the user picks an option.
     */
    private PayListResponse.DataBean.OptionsBean selectOpt;


    public PayTipDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    public PayTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public PayTipDialog(@NonNull Context mContext, List<PayListResponse.DataBean.OptionsBean> options, int paCoin, String title) {
        super(mContext, R.style.MyDialogStyle_nickName);
        this.mContext = mContext;
        this.paCoin = paCoin;
        this.mTitle = title;
        this.mOptions = options;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the decor view's padding so the content is not inset by it.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //在底部
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        setContentView(R.layout.dialog_paytip);
        initViews();
    }

    private void initViews() {
        // The anonymous adapter subclass records the tapped option, and onClick reads that choice
        // later.
        mLevAdapter = new PayListAdapter(getContext()) {
            @Override
            public void onItemClick(PayListResponse.DataBean.OptionsBean item) {
                selectOpt = item;
            }
        };
        mEasyRecyclerView = (RecyclerView) findViewById(R.id.pay_list);
        LinearLayoutManager ll = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mEasyRecyclerView.setLayoutManager(ll);
        mEasyRecyclerView.setAdapter(mLevAdapter);
        // A null option list leaves the adapter empty rather than failing.
        if (mOptions != null) mLevAdapter.addAll(mOptions);

        my_cre = (TextView) findViewById(R.id.my_cre);
        lev_title = (TextView) findViewById(R.id.lev_title);
        lev_cre = (TextView) findViewById(R.id.lev_cre);
        tv_ok2 = (TextView) findViewById(R.id.tv_ok2);
        tv_ok2.setOnClickListener(this);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        lev_title.setText(mTitle);
        // The balance is read once, when the views are built; a change while the dialog is open is
        // not shown.
        int cre = BaseApplication.getInstance().getModel().getCoin();
        my_cre.setText(cre + "");
        lev_cre.setText(paCoin + "");

        // With balance 30 and price 50, the option list and the pay button tv_ok2 appear. With
        // balance 50 and price 50, tv_ok appears and the list is hidden; INVISIBLE keeps its
        // space.
        if (cre < paCoin) {
            mEasyRecyclerView.setVisibility(View.VISIBLE);
            tv_ok.setVisibility(View.GONE);
            tv_ok2.setVisibility(View.VISIBLE);
        } else {
            mEasyRecyclerView.setVisibility(View.INVISIBLE);
            tv_ok.setVisibility(View.VISIBLE);
            tv_ok2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.close: {
                dismiss();
                break;
            }
            case R.id.tv_ok: {
                dismiss();
                // The balance path; the argument passed here is always 0.
                onUnlockLev(0);
                break;
            }
            case R.id.tv_ok2: {
                dismiss();
                // Without a tap, the first option is used. If the list is null or empty, selectOpt
                // stays null and the callback receives null.
                if (selectOpt == null) {
                    if (mOptions != null && !mOptions.isEmpty()) {
                        selectOpt = mOptions.get(0);
                    }
                }
                onPayUnlock(selectOpt);
                break;
            }
        }
    }

    public abstract void onUnlockLev(int pos);

    public abstract void onPayUnlock(PayListResponse.DataBean.OptionsBean options);
}
