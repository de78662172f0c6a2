/*
 * Holds one page of food search results and whether another page follows. Each result carries an
 * id, a raw type number and the strings a dish card shows: name, word, image URL, nutrition,
 * flavor and difficulty.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/search/food: {"data":{"has_next":bool,"results":[{"id":int,"type":int,"name":str,
 * "word":str,"image":url,"nutrition":str,"flavor":str,"difficulty":str}]}}.
 */
public class SearchResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * True means the server has more results, so the caller can ask for another page; false
         * ends paging.
         */
        private boolean has_next;
        private List<ResultsBean> results;

        public boolean isHas_next() {
            return has_next;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public static class ResultsBean {
            private int id;
            /**
             * The raw int from the server; nothing in this class gives the values a meaning.
             */
            private int type;
            private String name;
            private String word;
            private String image;
            private String nutrition;
            private String flavor;
            private String difficulty;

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

            public String getNutrition() {
                return nutrition;
            }

            public String getFlavor() {
                return flavor;
            }

            public String getDifficulty() {
                return difficulty;
            }
        }
    }
}
