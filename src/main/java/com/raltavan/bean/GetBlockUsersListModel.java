/*
 * Holds the list of blocked users. Each Result has the blocked user's id, profile text and a list
 * of Video entries. Both lists start empty and every String field starts as "", so fields nothing
 * assigns read as empty text.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class GetBlockUsersListModel {
    public List<Result> resultList = new ArrayList();
    public static class Result {
        public String blocked_user_id;
        public String full_name;
        public String slug;
        public String gender;
        public String country;
        public String image;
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
             * This Video shape has is_converted where several other models' Video types carry
             * vimeo_url.
             */
            public String is_converted;



            {

                webm_video = "";
                mp4_video = "";
                poster = "";
                is_verified = "";
                is_converted = "";

            }

        }



        {

            blocked_user_id = "";
            full_name = "";
            slug = "";
            gender = "";
            country = "";
            image = "";
            region = "";
            city = "";
            profession = "";
            age = "";




        }
    }
}
