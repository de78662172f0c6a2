/*
 * Holds one page of private menu dishes and whether more pages follow. ResultsBean sits beside
 * DataBean rather than inside it, and it implements Parcelable by hand. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order: two ints, then five strings.
 * CREATOR ties them together so Android can rebuild a dish on the receiving side.
 */
package com.melrevik.dailymenu.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply to api/private_menu/list: {"data":{"has_next":bool,"results":[{"id":int,"type":int,
 * "name":str,"word":str,"image":url,"cuisine":str,"flavor":str}]}}.
 */
public class SifangListResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * False means this page is the last one.
         */
        private boolean has_next;
        private List<ResultsBean> results;

        public boolean isHas_next() {
            return has_next;
        }

        public List<ResultsBean> getResults() {
            return results;
        }
    }

    /**
     * One private dish. Parcelable so the edit screen can receive it as an Intent extra.
     */
    public static class ResultsBean implements Parcelable {
        private int id;
        private int type;
        private String name;
        private String word;
        private String image;
        private String cuisine;
        private String flavor;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getWord() {
            return word;
        }

        public String getImage() {
            return image;
        }

        public String getCuisine() {
            return cuisine;
        }

        public String getFlavor() {
            return flavor;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. A field added or moved on
         * one side only would shift every later value, so a string could be read where an int was
         * written.
         */
        protected ResultsBean(Parcel in) {
            id = in.readInt();
            type = in.readInt();
            name = in.readString();
            word = in.readString();
            image = in.readString();
            cuisine = in.readString();
            flavor = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor reads.
            dest.writeInt(id);
            dest.writeInt(type);
            dest.writeString(name);
            dest.writeString(word);
            dest.writeString(image);
            dest.writeString(cuisine);
            dest.writeString(flavor);
        }

        /**
         * Returns 0 because the parcel holds only ints and strings and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this field by its name when it rebuilds a ResultsBean from a Parcel, so it
         * must stay public, static and final and keep the name CREATOR.
         */
        public static final Creator<ResultsBean> CREATOR = new Creator<ResultsBean>() {
            @Override
            public ResultsBean createFromParcel(Parcel in) {
                return new ResultsBean(in);
            }

            @Override
            public ResultsBean[] newArray(int size) {
                // Lets a Parcel read an array of dishes by creating an empty array of the
                // requested length.
                return new ResultsBean[size];
            }
        };
    }
}
