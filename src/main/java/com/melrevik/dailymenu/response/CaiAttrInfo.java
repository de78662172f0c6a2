/*
 * Gson model of the meal header options. people and dish are plain integer lists, while cuisine
 * and flavor pair an id with a display name.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/menu/attribute, the options of a meal header: {"data":{"people":[int],
 * "dish":[int],"cuisine":[{"id":int,"name":str}],"flavor":[{"id":int,"name":str}]}}.
 */
public class CaiAttrInfo extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A list whose key is missing from the reply stays null rather than empty, so check it
         * before iterating.
         */
        private List<Integer> people;
        private List<Integer> dish;
        private List<CuisineBean> cuisine;
        private List<FlavorBean> flavor;

        public List<Integer> getPeople() {
            return people;
        }

        public List<Integer> getDish() {
            return dish;
        }

        public List<CuisineBean> getCuisine() {
            return cuisine;
        }

        public List<FlavorBean> getFlavor() {
            return flavor;
        }

        /**
         * CuisineBean and FlavorBean have the same shape but stay separate types that match their
         * JSON keys.
         */
        public static class CuisineBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class FlavorBean {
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
}
