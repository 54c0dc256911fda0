/*
 * Groups the dashboard's data shapes: stats counters, recently added profiles, pending requests
 * and recent messages, each with its own Result type. Each outer class implements Serializable,
 * and so does every nested Result and Video its fields can hold, so whole objects with their lists
 * can go through Java serialization, for example into an Intent extra. Instance initializers set
 * String fields to "", so unset values read as empty text.
 */
package com.raltavan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashBoardModel {


    /**
     * The three counters are Strings, not numbers, so callers must parse them before any
     * arithmetic.
     */
    public static class Stats implements Serializable {
        public String accepted;
        public String unreaded_message;
        public String sent_invitations;



        {
            accepted="";
            unreaded_message="";
            sent_invitations="";



        }


    }


    public static class Recently_added implements Serializable {

        /**
         * result holds one entry and resultList many. The list starts empty, so a fresh
         * Recently_added has size 0.
         */
        public Result result ;
        public String message;
        public List<Result> resultList = new ArrayList();



        {


            message = "";


        }
        /**
         * The row type RecentAdded_Adapter binds: full_name fills the name, city, region and
         * country make the address line, and image is loaded into the row.
         */
        public static class Result implements Serializable{

            public String connection_id;
            public String full_name;
            public String gender;
            public String image;
            public String country;
            public String region;
            public String city;

            /**
             * ArrayList is Serializable and so is Video, so this list does not stop its Result
             * from being serialized.
             */
            public List<Video> videoList = new ArrayList();

            public static class Video implements Serializable{
                public String webm_video;
                public String mp4_video;
                public String poster;
                public String is_verified;



                {

                    webm_video = "";
                    mp4_video = "";
                    poster = "";
                    is_verified ="";


                }

            }

            {
                connection_id = "";

                full_name = "";
                gender = "";
                image = "";
                country = "";
                region = "";
                city = "";

            }

        }
        public static class MasterLists implements Serializable{}


    }

    public static class Pending_requests implements Serializable{
        public Result result ;
        public String message;
        public List<Result> resultList = new ArrayList();





        {


            message = "";


        }
        public static class Result implements Serializable{
            public String user_id;
            public String status;
            public String full_name;
            public String gender;
            /**
             * The only int field in these Result types; it starts at 0 while every String beside
             * it starts as "".
             */
            public int count;
            public String image;
            public String country;
            public String region;
            public String city;
            public String profession;
            public String age;

            public List<Video> videoList = new ArrayList();

            public static class Video implements Serializable{
                public String webm_video;
                public String mp4_video;
                public String poster;
                public String is_verified;
                public String vimeo_url;



                {

                    webm_video = "";
                    mp4_video = "";
                    poster = "";
                    is_verified ="";
                    vimeo_url ="";
                }

            }

            {
                user_id ="";
                status = "";
                count = 0;
                full_name = "";
                gender = "";
                image = "";
                country = "";
                region = "";
                city = "";
                profession ="";
                age = "";

            }

        }
        public static class MasterLists implements Serializable{}


    }


    public static class Recent_Message implements Serializable{

        public Result result ;
        public String message;
        public List<Result> resultList = new ArrayList();



        {




            message = "";


        }
        /**
         * The row type Recent_MessageAdapter binds. message and full_name fill the row, and _id,
         * slug, image, is_deleted, is_friend, device_token and device_type go into the chat
         * Intent.
         */
        public static class Result implements Serializable{

            public String created;
            public String message;
            public String _id;
            public String age;
            public String full_name;
            public String slug;
            public String city;
            public String region;
            public String country;
            public String is_deleted;
            public String is_friend;
            public String device_token;
            public String device_type;
            public String image;


            {


                // Sets all fourteen String fields to "", so a new entry starts with no null text.
                created = "";
                message = "";
                _id = "";
                age ="";
                full_name = "";
                slug = "";
                city = "";
                region = "";
                country = "";

                is_deleted = "";
                is_friend = "";
                device_token = "";
                device_type = "";
                image = "";


            }

        }
    }
}
