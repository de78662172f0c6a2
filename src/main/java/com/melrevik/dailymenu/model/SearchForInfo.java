/*
 * Holds the ids of selected food items in one list, filled from one or three lists of food beans,
 * and answers whether an id is selected or removes it. The list is made Parcelable through
 * writeList and readList, so the selection can be handed between Android components.
 */
package com.melrevik.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrevik.dailymenu.response.CaidanContentInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchForInfo implements Parcelable {
    /**
     * Initialised here so the no-arg and list constructors start from an empty list; a null
     * argument list leaves it empty.
     */
    List<Integer> caiZaoList = new ArrayList<>();


    public SearchForInfo(List<CaidanContentInfo.DataBean.FoodListBean> caiZao) {
        if (caiZao != null) {
            for (int i = 0; i < caiZao.size(); i++) {
                caiZaoList.add(caiZao.get(i).getId());
            }
        }
    }

    /**
     * All three lists are appended into caiZaoList in the order given; nothing removes duplicates,
     * so an id present in two lists appears twice.
     */
    public SearchForInfo(List<CaidanContentInfo.DataBean.FoodListBean> caiZao, List<CaidanContentInfo.DataBean.FoodListBean>
            caiZhong, List<CaidanContentInfo.DataBean.FoodListBean> caiWan) {

        if (caiZao != null) {
            for (int i = 0; i < caiZao.size(); i++) {
                caiZaoList.add(caiZao.get(i).getId());
            }
        }

        if (caiZhong != null) {
            for (int i = 0; i < caiZhong.size(); i++) {
                caiZaoList.add(caiZhong.get(i).getId());
            }
        }

        if (caiWan != null) {
            for (int i = 0; i < caiWan.size(); i++) {
                caiZaoList.add(caiWan.get(i).getId());
            }
        }


    }

    public boolean isSelect(int id) {

        // id is boxed to Integer and matched with equals in a linear scan.
        return caiZaoList.contains(id);
    }

    public void removeItem(int id){
        // Integer.valueOf selects remove(Object) rather than remove(int index): on [5, 3, 3],
        // removeItem(3) gives [5, 3], so with duplicates isSelect(3) stays true.
        caiZaoList.remove(Integer.valueOf(id));
    }

    public SearchForInfo() {

    }

    public List<Integer> getCaiZaoList() {
        // Returns the live list, so edits through it change the results of isSelect.
        return caiZaoList;
    }

    public void setCaiZaoList(List<Integer> caiZaoList) {
        // Keeps the given list itself, not a copy.
        this.caiZaoList = caiZaoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.caiZaoList);
    }

    public void readFromParcel(Parcel source) {
        // Replaces rather than appends to the current list; readList fills the fresh list with the
        // Integers that writeList stored.
        this.caiZaoList = new ArrayList<>();
        source.readList(this.caiZaoList, Integer.class.getClassLoader());
    }

    protected SearchForInfo(Parcel in) {
        this.caiZaoList = new ArrayList<>();
        in.readList(this.caiZaoList, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<SearchForInfo> CREATOR = new Parcelable.Creator<SearchForInfo>() {
        @Override
        public SearchForInfo createFromParcel(Parcel source) {
            return new SearchForInfo(source);
        }

        @Override
        public SearchForInfo[] newArray(int size) {
            return new SearchForInfo[size];
        }
    };
}
