/*
 * Gson model of one day's menu: three meals, each pairing an InfoBean header with a list of
 * FoodListBean dishes. InfoBean and FoodListBean are also Parcelable, so a header and its dishes
 * can travel between screens inside CaiCustomListInfo.DataBean. FoodListBean is shared with other
 * replies and with request bodies, so a change to its fields reaches the JSON sent to the server
 * as well as the JSON read.
 */
package com.melrevik.dailymenu.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply to api/menu/day: {"data":{"breakfast":Meal,"lunch":Meal,"dinner":Meal}}, where a meal is
 * absent or null when nothing is saved for it and Meal = {"info":Info,"food_list":[Food]}.
 */
public class CaidanContentInfo extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Each getter can return null, so callers check the meal before calling getInfo or
         * getFood_list.
         */
        private MealBean breakfast;
        private MealBean lunch;
        private MealBean dinner;

        public MealBean getBreakfast() {
            return breakfast;
        }

        public MealBean getLunch() {
            return lunch;
        }

        public MealBean getDinner() {
            return dinner;
        }

        public static class MealBean {
            private InfoBean info;
            /**
             * Gson leaves food_list null, not empty, when the key is missing.
             */
            private List<FoodListBean> food_list;

            public InfoBean getInfo() {
                return info;
            }

            public List<FoodListBean> getFood_list() {
                return food_list;
            }
        }

        /**
         * A meal header: {"name":str,"people":int,"dish":int,"cuisine":str,"flavor":str}.
         * Parcelable because it travels inside CaiCustomListInfo.DataBean.
         */
        public static class InfoBean implements Parcelable {
            /**
             * The setters make a header editable in place after Gson or a parcel has filled it.
             */
            private String name;
            private int people;
            private int dish;
            private String cuisine;
            private String flavor;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getPeople() {
                return people;
            }

            public void setPeople(int people) {
                this.people = people;
            }

            public int getDish() {
                return dish;
            }

            public void setDish(int dish) {
                this.dish = dish;
            }

            public String getCuisine() {
                return cuisine;
            }

            public void setCuisine(String cuisine) {
                this.cuisine = cuisine;
            }

            public String getFlavor() {
                return flavor;
            }

            public void setFlavor(String flavor) {
                this.flavor = flavor;
            }

            /**
             * Fields are matched by position, not by name. Reordering one read without the
             * matching write would, for example, put the people value into dish.
             */
            protected InfoBean(Parcel in) {
                // readString returns null where null was written, so a missing name or cuisine
                // comes back as null.
                name = in.readString();
                people = in.readInt();
                dish = in.readInt();
                cuisine = in.readString();
                flavor = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Same order as the Parcel constructor reads.
                dest.writeString(name);
                dest.writeInt(people);
                dest.writeInt(dish);
                dest.writeString(cuisine);
                dest.writeString(flavor);
            }

            @Override
            public int describeContents() {
                // 0 because the bean holds no file descriptors.
                return 0;
            }

            /**
             * Android looks up this static CREATOR by name when rebuilding an InfoBean, so
             * readParcelable in CaiCustomListInfo.DataBean depends on it.
             */
            public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
                @Override
                public InfoBean createFromParcel(Parcel in) {
                    return new InfoBean(in);
                }

                @Override
                public InfoBean[] newArray(int size) {
                    return new InfoBean[size];
                }
            };
        }

        /**
         * A dish: {"id":int,"type":int,"name":str,"word":str}; word is the short label under the
         * name. Gson also writes it into requests, so it keeps exactly these instance fields
         * (CREATOR is static and so not serialized).
         */
        public static class FoodListBean implements Parcelable {
            private int id;
            /**
             * type has no getter or setter, so it only travels through Gson and the parcel.
             */
            private int type;
            private String name;
            private String word;

            /**
             * Leaves id and type at 0 and name and word null until they are set.
             */
            public FoodListBean() {
            }

            /**
             * Arguments follow the field order: id, type, name, then word.
             */
            public FoodListBean(int id, int type, String name, String word) {
                this.id = id;
                this.type = type;
                this.name = name;
                this.word = word;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getWord() {
                return word;
            }

            protected FoodListBean(Parcel in) {
                id = in.readInt();
                type = in.readInt();
                name = in.readString();
                word = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Same order as the Parcel constructor reads.
                dest.writeInt(id);
                dest.writeInt(type);
                dest.writeString(name);
                dest.writeString(word);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * createTypedArrayList in CaiCustomListInfo.DataBean uses this CREATOR to rebuild each
             * dish of a saved menu.
             */
            public static final Creator<FoodListBean> CREATOR = new Creator<FoodListBean>() {
                @Override
                public FoodListBean createFromParcel(Parcel in) {
                    return new FoodListBean(in);
                }

                @Override
                public FoodListBean[] newArray(int size) {
                    return new FoodListBean[size];
                }
            };
        }
    }
}
