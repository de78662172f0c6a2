package com.melrevik.dailymenu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrevik.dailymenu.response.CaidanContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of selected items as a list of Integer.
 */
public class SearchForInfo implements Parcelable {
    List<Integer> caiZaoList = new ArrayList<>();


    /**
     * Collects getId() from each item. A null list leaves the selection empty.
     */
    public SearchForInfo(List<CaidanContentInfo.DataBean.FoodListBean> caiZao) {
        if (caiZao != null) {
            for (int i = 0; i < caiZao.size(); i++) {
                caiZaoList.add(caiZao.get(i).getId());
            }
        }
    }

    /**
     * Appends the ids from all three lists in order. Null lists are skipped and duplicate ids are
     * kept.
     */
    public SearchForInfo(List<CaidanContentInfo.DataBean.FoodListBean> caiZao, List<CaidanContentInfo.DataBean.FoodListBean>
            canzhu, List<CaidanContentInfo.DataBean.FoodListBean> youyi) {

        if (caiZao != null) {
            for (int i = 0; i < caiZao.size(); i++) {
                caiZaoList.add(caiZao.get(i).getId());
            }
        }

        if (canzhu != null) {
            for (int i = 0; i < canzhu.size(); i++) {
                caiZaoList.add(canzhu.get(i).getId());
            }
        }

        if (youyi != null) {
            for (int i = 0; i < youyi.size(); i++) {
                caiZaoList.add(youyi.get(i).getId());
            }
        }


    }

    /**
     * The argument is compared against stored ids by value after boxing, not used as an index.
     */
    public boolean isSelect(int pos) {

        return caiZaoList.contains(pos);
    }

    public void removeItem(int pos){
        // Boxing selects remove(Object), so only the first matching id is removed. remove(int)
        // would remove by position instead.
        caiZaoList.remove(new Integer(pos));
    }

    public SearchForInfo() {

    }

    public List<Integer> getCaiZaoList() {
        return caiZaoList;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here.
     */
    public void setCaiZaoList(List<Integer> caiZaoList) {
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
        this.caiZaoList = new ArrayList<>();
        // Replaces the current list instead of appending to it. Integer's class loader is
        // sufficient for the boxed values.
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
