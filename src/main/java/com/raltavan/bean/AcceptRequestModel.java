/*
 * Holds data for accepted connections: a single Result, a list of them, and each Result's Video
 * entries, plus Count and MasterLists holders. Instance initializers set every String field to "",
 * so a field nothing assigns reads as empty text rather than null.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class AcceptRequestModel {

    public Result result;
    public List<Result> resultList = new ArrayList();
    public static class Result {

        public String connection_id;
        public String full_name;
        public String gender;
        public String image;
        public String country;
        public String region;
        public String city;
        public String profession;
        public String age;
        public String slug;
        public String is_deleted;
        public String is_online;
        public String is_friend;
        public String device_token;
        public String device_type;


        /**
         * Starts empty, so looping over a Result's videos runs zero times when none were added.
         */
        public List<Video> videoList = new ArrayList();

        public static class Video {
            public String webm_video;
            public String mp4_video;
            public String poster;
            public String is_verified;
            public String vimeo_url;



            {

                webm_video = "";
                mp4_video = "";
                poster = "";
                is_verified = "";
                vimeo_url = "";


            }

        }

        {
            // Runs for each new Result before its constructor body and after the videoList
            // initializer above, because initializers run in source order.
            connection_id = "";

            full_name = "";
            gender = "";
            image ="";
            country = "";
            region = "";
            city = "";
            profession = "";
            age = "";

            slug = "";
            is_deleted = "";
            is_online = "";
            is_friend = "";
            device_token = "";
            device_type = "";
        }

    }

    public static class MasterLists {}

    public static class Count {
        public int count = 0;
    }

}
