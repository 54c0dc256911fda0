/*
 * Holds connection request entries. Each Result carries user_id, status, created time, profile
 * text and a Video list; Count wraps one int starting at 0, and MasterLists has no fields. Every
 * String starts as "" and both lists start empty.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class GetMyConnectionRequestModel {

    public Result result;
    public List<Result> resultList = new ArrayList();
    public static class Result {
        public String user_id;
        public String status;
        public String created;

        public String full_name;
        public String gender;
        public String image;
        public String country;
        public String region;
        public String city;
        public String profession;
        public String age;

        public List<Video> videoList = new ArrayList<>();
        public static class Video {
            public String webm_video;
            public String mp4_video;
            public String poster;
            public String is_verified;
            /**
             * Of all these models' Video types, only this one has is_featured alongside vimeo_url.
             */
            public String is_featured;
            public String vimeo_url;

            {

                webm_video = "";
                mp4_video = "";
                poster = "";
                is_verified = "";
                is_featured = "";
                vimeo_url = "";


            }

        }




        {

            user_id = "";
            // status is text, so callers compare strings, and an unset status reads as "".
            status = "";
            created = "";
            full_name = "";
            gender = "";
            image = "";
            country = "";
            region = "";
            city = "";
            profession = "";
            age = "";




        }
    }


    public static class Count {
        public int count = 0;

    }
    public static class MasterLists {
    }

}
