/*
 * Holds the study units from a bare data array as id and name pairs. The class does not extend
 * BaseResponse.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/unit/list: {"data":[{"id":int,"name":str}]}.
 */
public class StudyUnitInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
