/*
 * Holds one page of the user's collected items and a has_next flag for paging. Each entry gives
 * its creation time, title and unlocked flag, plus a nested content object of which only the id is
 * read. That id ties the entry to a content item.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/collection/simple_list: {"data":{"has_next":bool,"results":[{"create_time":str,
 * "title":str,"unlocked":bool,"content":{"id":int}}]}}.
 */
public class UserCollectionResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean has_next;
        private List<ResultsBean> results;

        public boolean isHas_next() {
            return has_next;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public static class ResultsBean {
            /**
             * Kept as the string the server sends; no date parsing happens here.
             */
            private String create_time;
            private String title;
            private boolean unlocked;
            private ContentBean content;

            public String getCreate_time() {
                return create_time;
            }

            public String getTitle() {
                return title;
            }

            public boolean isUnlocked() {
                return unlocked;
            }

            public ContentBean getContent() {
                return content;
            }

            public static class ContentBean {
                /**
                 * The only field read from the nested content object.
                 */
                private int id;

                public int getId() {
                    return id;
                }
            }
        }
    }
}
