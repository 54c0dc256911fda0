/*
 * Holds partner search results. Each Result carries profile text, friend and device fields, a
 * connection_status int and a Video list, while Total_Users and Image_path each wrap one String.
 * Every String starts as "" and lists start empty.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class SearchPartnerListingModel {

    public List<Result> resultList = new ArrayList();
    public static class Result {
        public String _id;
        public String full_name;
        public String created;
        public String slug;
        public String country;
        public String region;
        public String city;
        public String interest;
        public String profession;
        public String image;
        public String age;
        public String is_deleted;
        public String is_friend;
        public String device_token;
        public String device_type;
        /**
         * Starts at -1 rather than int's default of 0, and the initializer block below does not
         * touch it, so it stays -1 until something assigns it.
         */
        public int connection_status = -1;
        public List<Video> videoList = new ArrayList();

        /**
         * The widest Video shape among these models, with is_converted, process_status, vimeo_url
         * and real_path, all starting as "".
         */
        public static class Video {
            public String webm_video;
            public String mp4_video;
            public String poster;
            public String is_verified;
            public String is_converted;
            public String process_status;

            public String vimeo_url;
            public String real_path;

            {

                webm_video = "";
                mp4_video = "";
                poster = "";
                is_verified = "";
                is_converted = "";
                process_status = "";

                vimeo_url = "";
                real_path = "";

            }

        }

        {
            _id = "";
            full_name = "";
            created = "";
            slug = "";
            country = "";
            region = "";
            city = "";
            interest = "";
            profession = "";
            image = "";
            age = "";
            is_deleted = "";
            is_friend = "";
            device_token = "";
            device_type = "";

        }

    }

    /**
     * total_users is a String, so a count must be parsed before use.
     */
    public static class Total_Users {
        public String total_users;

        {
            total_users = "";
        }
    }

    public static class Image_path{
        public String image_path;
        {
            image_path = "";
        }
    }
}
