package com.melrevik.dailymenu.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply to api/custom_menu/list: {"data":[{"id":int,"food_info":Info,"food_list":[Food]}]}.
 */
public class CaiCustomListInfo extends BaseResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One saved menu. Parcelable so the edit screen can receive it as an Intent extra.
     */
    public static class DataBean implements Parcelable {
        private int id;
        private CaidanContentInfo.DataBean.InfoBean food_info;
        private List<CaidanContentInfo.DataBean.FoodListBean> food_list;

        public int getId() {
            return id;
        }

        public CaidanContentInfo.DataBean.InfoBean getFood_info() {
            return food_info;
        }

        public List<CaidanContentInfo.DataBean.FoodListBean> getFood_list() {
            return food_list;
        }

        protected DataBean(Parcel in) {
            id = in.readInt();
            food_info = in.readParcelable(CaidanContentInfo.DataBean.InfoBean.class.getClassLoader());
            // An ArrayList (or null, as written), so the edit screen can add and remove dishes.
            food_list = in.createTypedArrayList(CaidanContentInfo.DataBean.FoodListBean.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor reads.
            dest.writeInt(id);
            dest.writeParcelable(food_info, flags);
            dest.writeTypedList(food_list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
