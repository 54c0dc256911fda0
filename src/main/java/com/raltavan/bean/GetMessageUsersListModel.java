/*
 * Holds the users one has exchanged messages with. Each Result has the last message, its time,
 * profile text, flags and two unread counters, all Strings that start as "".
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class GetMessageUsersListModel {

    public List<Result> resultList = new ArrayList<>();
    public static class Result  {
        public String created;
        public String message;
        public String _id;
        public String image;
        public String slug;
        public String full_name;
        public String city;
        public String region;
        public String country;
        public String is_deleted;
        public String is_online;
        public String is_friend;
        public String device_token;

        public String not_read_messages;

        public String unread_messages;
        public String device_type;

        /**
         * The only non-String field. It starts false, the initializer block below leaves it alone,
         * and nothing in this class sets it to true.
         */
        public boolean isChecked=false;

        {
            created = "";
            message = "";
            _id = "";
            image = "";
            slug = "";
            full_name = "";
            city = "";
            region = "";
            country = "";
            is_deleted = "";
            is_online = "";
            is_friend = "";
            device_token = "";
            not_read_messages = "";
            unread_messages = "";
            device_type = "";


        }
    }
}
