/*
 * The outer class has no fields or methods of its own. All the data sits in the nested DataBean,
 * one instance per theme, holding an id, a name and an image URL.
 */
package com.melrevik.dailymenu.response;

/**
 * One theme as ThemesAdapter shows it: {"id":int,"name":str,"image":url}.
 */
public class ThemeslInfo {

    public static class DataBean {
        private int id;
        private String name;
        private String image;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
