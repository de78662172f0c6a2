/*
 * Holds only the course id from the lesson list reply. Unlike most replies in this package it does
 * not extend BaseResponse, so it inherits nothing from that class.
 */
package com.melrevik.dailymenu.response;

/**
 * Reply to api/lesson/list as read here: {"data":{"course":{"id":int}}}.
 */
public class LessonListInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private CourseBean course;

        public CourseBean getCourse() {
            return course;
        }

        public static class CourseBean {
            private int id;

            public int getId() {
                return id;
            }
        }
    }
}
