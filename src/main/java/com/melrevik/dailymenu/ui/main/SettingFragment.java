/*
 * Hosts a vertical EasyRecyclerView backed by CaiListAdapter with a view_more footer for loading
 * more rows. onCreateView builds the view once and wires the adapter. onViewCreated then calls
 * getData with pageNum, which starts at 1, and getData shows a NetLoadDialog through showProgress.
 * hideProgress dismisses that dialog.
 */
package com.melrevik.dailymenu.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseFragment;
import com.melrevik.dailymenu.base.NetLoadDialog;

public class SettingFragment extends BaseFragment implements View.OnClickListener,
        RecyclerArrayAdapter.OnLoadMoreListener, RecyclerArrayAdapter.OnItemClickListener {
    private View            rootView;
    private EasyRecyclerView mEasyRecyclerView;
    private CaiListAdapter mWantAdapter;
    private int                 pageNum = 1;
    private NetLoadDialog       mDialog;


    public static SettingFragment newInstance() {
        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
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
        // The view is inflated only once and then reused, but initViews runs on every call and
        // installs a new adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        initViews();
        return rootView;

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so by this point initViews has already created the adapter and
        // list.
        getData(pageNum);
    }

    public void initViews() {
        mEasyRecyclerView = (EasyRecyclerView) rootView.findViewById(R.id.qarecycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mEasyRecyclerView.setLayoutManager(linearLayoutManager);
        mWantAdapter = new CaiListAdapter(getActivity());

        mWantAdapter.setOnItemClickListener(this);
        // Registers view_more as the footer, with this fragment as the listener that the library
        // calls through onLoadMore.
        mWantAdapter.setMore(R.layout.view_more, this);
        mEasyRecyclerView.setAdapter(mWantAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    public void showProgress() {
        // The dialog is built only while the fragment is attached, because getActivity returns
        // null otherwise. Each call creates a new dialog and stores it in mDialog.
        if (isAdded()) {
            mDialog = new NetLoadDialog(getActivity(), R.style.MyDialogStyle);
            mDialog.showDialog();
        }
    }

    public void hideProgress() {
        // Does nothing when no dialog was created or the dialog is no longer showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismissDialog();
        }
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(int position) {

    }

    private void getData(int page) {
        showProgress();
    }

}
