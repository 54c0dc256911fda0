/*
 * Holds sent connection requests. Each Result has connection_id, status, created time, profile
 * text and a Video list; Count wraps an int starting at 0, and MasterLists has no fields. Every
 * String starts as "" and lists start empty.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class SendRequestModel {

    public Result result;
    public List<Result> resultList = new ArrayList();

    public static class Result {

        public String connection_id;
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

            // Runs for each Result before its constructor body; the videoList initializer above
            // runs first, because field initializers and initializer blocks run in source order.
            connection_id = "";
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
