/*
 * A dialog with four dropdowns for a dish's people count, dish count, cuisine and flavor. The
 * choices are built from the lists in a CaiAttrInfo.DataBean, and each dropdown is preselected at
 * the caller's index. Each spinner has its own listener, which writes the chosen value and
 * position into this dialog's fields as the selection changes. OK dismisses the dialog and passes
 * those values and positions to the abstract onClickNoOK. Cancel and outside touches discard them.
 * The positions line up with the source lists because every label list is built in the same order
 * as its list.
 */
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

public abstract class CaiInputDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * The bean and its four lists must be non-null by the time the dialog is shown, because
     * initViews calls size() on each list.
     */
    private CaiAttrInfo.DataBean dataBean;
    private List<Integer> peopleList;
    private List<Integer> dishList;
    private List<CaiAttrInfo.DataBean.CuisineBean> cuisineList;
    private List<CaiAttrInfo.DataBean.FlavorBean> flavorList;
    /**
     * These start at 0 or null. They are filled only by the selection listeners below.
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
     * index1 to index4 are the initial positions for the people, dish, cuisine and flavor
     * spinners, in that order.
     */
    public CaiInputDialog(@NonNull Context context, CaiAttrInfo.DataBean data, int index1, int index2, int index3, int index4) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.dataBean = data;
        this.index1 = index1;
        this.index2 = index2;
        this.index3 = index3;
        this.index4 = index4;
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
        List<String> peopleNames = new ArrayList<>();
        // Counts are shown as plain numbers. For example, a people list of [1, 2, 4] gives the
        // labels "1", "2" and "4" at positions 0, 1 and 2.
        for (int i = 0; i < dataBean.getPeople().size(); i++) {
            peopleNames.add(String.valueOf(dataBean.getPeople().get(i)));
        }
        List<String> dishNames = new ArrayList<>();
        for (int i = 0; i < dataBean.getDish().size(); i++) {
            dishNames.add(String.valueOf(dataBean.getDish().get(i)));
        }
        List<String> cuisineNames = new ArrayList<>();
        // Cuisines and flavors are shown by name. Label position i is the bean at index i in its
        // list, which the listeners rely on.
        for (int i = 0; i < dataBean.getCuisine().size(); i++) {
            cuisineNames.add(dataBean.getCuisine().get(i).getName());
        }
        List<String> flavorNames = new ArrayList<>();
        for (int i = 0; i < dataBean.getFlavor().size(); i++) {
            flavorNames.add(dataBean.getFlavor().get(i).getName());
        }

        // The select layout draws the closed spinner and the dropdown layout draws each row of the
        // open list. The same pattern is used for all four adapters.
        ArrayAdapter<String> peopleAdapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, peopleNames);
        peopleAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        ArrayAdapter<String> dishAdapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, dishNames);
        dishAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        ArrayAdapter<String> cuisineAdapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, cuisineNames);
        cuisineAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        ArrayAdapter<String> flavorAdapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner_select, flavorNames);
        flavorAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
        Spinner spinner3 = (Spinner) findViewById(R.id.spinner3);
        Spinner spinner4 = (Spinner) findViewById(R.id.spinner4);

        spinner.setPrompt("请选择");
        spinner.setAdapter(peopleAdapter);
        // The index should be a valid position in peopleList. The spinner reports this initial
        // selection to its listener after layout, and that is what fills repeople before the user
        // changes anything.
        spinner.setSelection(index1);
        spinner.setOnItemSelectedListener(new MySelectedListener1());

        spinner2.setPrompt("请选择");
        spinner2.setAdapter(dishAdapter);
        spinner2.setSelection(index2);
        spinner2.setOnItemSelectedListener(new MySelectedListener2());

        spinner3.setPrompt("请选择");
        spinner3.setAdapter(cuisineAdapter);
        spinner3.setSelection(index3);
        spinner3.setOnItemSelectedListener(new MySelectedListener3());

        spinner4.setPrompt("请选择");
        spinner4.setAdapter(flavorAdapter);
        spinner4.setSelection(index4);
        // If a list is empty, its spinner has no selection to report, so the matching value stays
        // 0 or null until OK.
        spinner4.setOnItemSelectedListener(new MySelectedListener4());

    }

    class MySelectedListener1 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index1 = position;
            // The position selects both the label and the source value, so with peopleList [1, 2,
            // 4] position 2 sets repeople to 4.
            repeople = peopleList.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    class MySelectedListener2 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index2 = position;
            redish = dishList.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    class MySelectedListener3 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index3 = position;
            // Only the cuisine's name is kept, not the bean itself.
            recuisine = cuisineList.get(position).getName();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    class MySelectedListener4 implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            index4 = position;
            reflavor = flavorList.get(position).getName();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            // Cancel skips the callback, so the caller keeps its previous indices and values.
            dismiss();
        } else if (id == R.id.tv_ok) {
            // Positions are passed back with the values so a caller can hand them in as index1 to
            // index4 and restore the same selections.
            dismiss();
            // The values are whatever the listeners last wrote. If no selection event arrived for
            // a spinner, its value is still 0 or null.
            onClickNoOK(repeople, redish, recuisine, reflavor, index1, index2, index3, index4);
        }
    }

    public abstract void onClickNoOK(int repeople, int redish, String recuisine, String reflavor, int index1, int index2, int index3, int index4);
}
