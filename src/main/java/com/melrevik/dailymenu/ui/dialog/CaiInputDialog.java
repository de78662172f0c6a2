package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.CaiAttrInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Four spinners for people count, dish count, cuisine and flavor. OK returns the chosen values
 * along with their positions.
 */
public abstract class CaiInputDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private CaiAttrInfo.DataBean dataBean;
    private List<Integer> peopleList;
    private List<Integer> dishList;
    private List<CaiAttrInfo.DataBean.CuisineBean> cuisineList;
    private List<CaiAttrInfo.DataBean.FlavorBean> flavorList;
    /**
     * These stay 0 or null until the matching spinner reports a selection. An empty list never
     * reports one, so OK then passes the defaults.
     */
    private int repeople;
    private int redish;
    private String recuisine;
    private String reflavor;
    private int index1;
    private int index2;
    private int index3;
    private int index4;

    /**
     * i1 to i4 are the initial positions for the people, dish, cuisine and flavor spinners, in
     * that order.
     */
    public CaiInputDialog(@NonNull Context context, CaiAttrInfo.DataBean data, int i1, int i2, int i3, int i4) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.dataBean = data;
        this.index1 = i1;
        this.index2 = i2;
        this.index3 = i3;
        this.index4 = i4;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cai_input);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        peopleList = dataBean.getPeople();
        dishList = dataBean.getDish();
        cuisineList = dataBean.getCuisine();
        flavorList = dataBean.getFlavor();
        List<String> peopleList1 = new ArrayList<>();
        // Display strings are built in list order, so a spinner position indexes straight back
        // into peopleList, dishList, cuisineList and flavorList.
        for (int i = 0; i < dataBean.getPeople().size(); i++) {
            peopleList1.add(String.valueOf(dataBean.getPeople().get(i)));
        }
        List<String> dishList1 = new ArrayList<>();
        for (int i = 0; i < dataBean.getDish().size(); i++) {
            dishList1.add(String.valueOf(dataBean.getDish().get(i)));
        }
        List<String> cuisineList1 = new ArrayList<>();
        for (int i = 0; i < dataBean.getCuisine().size(); i++) {
            cuisineList1.add(dataBean.getCuisine().get(i).getName());
        }
        List<String> flavorList1 = new ArrayList<>();
        for (int i = 0; i < dataBean.getFlavor().size(); i++) {
            flavorList1.add(dataBean.getFlavor().get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, peopleList1);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, dishList1);
        adapter1.setDropDownViewResource(R.layout.item_spinner_dropdown);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, cuisineList1);
        adapter2.setDropDownViewResource(R.layout.item_spinner_dropdown);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, flavorList1);
        adapter3.setDropDownViewResource(R.layout.item_spinner_dropdown);

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
        Spinner spinner3 = (Spinner) findViewById(R.id.spinner3);
        Spinner spinner4 = (Spinner) findViewById(R.id.spinner4);

        spinner.setPrompt("请选择");
        spinner.setAdapter(adapter);
        // Spinner reports its initial selection to the listener after layout, even though the
        // listener is attached after setSelection. This fills repeople and index1 without a user
        // tap.
        spinner.setSelection(index1);
        spinner.setOnItemSelectedListener(new MySelectedListener1());

        spinner2.setPrompt("请选择");
        spinner2.setAdapter(adapter1);
        spinner2.setSelection(index2);
        spinner2.setOnItemSelectedListener(new MySelectedListener2());

        spinner3.setPrompt("请选择");
        spinner3.setAdapter(adapter2);
        spinner3.setSelection(index3);
        spinner3.setOnItemSelectedListener(new MySelectedListener3());

        spinner4.setPrompt("请选择");
        spinner4.setAdapter(adapter3);
        spinner4.setSelection(index4);
        spinner4.setOnItemSelectedListener(new MySelectedListener4());

    }

    /**
     * Keeps the stored position and the looked-up value in step. The position comes from an
     * adapter built from peopleList, so it matches that list's size.
     */
    class MySelectedListener1 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index1 = position;
            repeople = peopleList.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class MySelectedListener2 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index2 = position;
            redish = dishList.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class MySelectedListener3 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index3 = position;
            recuisine = cuisineList.get(position).getName();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class MySelectedListener4 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index4 = position;
            reflavor = flavorList.get(position).getName();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // Positions are passed back with the values so a caller can hand them in as i1 to i4
            // and restore the same selections.
            dismiss();
            onClickNoOK(repeople, redish, recuisine, reflavor, index1, index2, index3, index4);
        }
    }

    public abstract void onClickNoOK(int repeople, int redish, String recuisine, String reflavor, int index1, int index2, int index3, int index4);
}
