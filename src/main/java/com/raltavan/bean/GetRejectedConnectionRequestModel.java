/*
 * Holds rejected connection request entries whose Result fields match
 * GetMyConnectionRequestModel's, while its Video lacks is_featured. Every String starts as "",
 * lists start empty and Count starts at 0.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class GetRejectedConnectionRequestModel {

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

            // Runs for each new Result before any constructor body, so a Result built with no data
            // has eleven empty Strings and an empty videoList.
            user_id = "";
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
