/*
 * Holds one conversation. resultList carries the messages, each with sender and receiver ids,
 * text, seen and read flags and timestamps, and receiver_detailList carries the receiver's name
 * and image. Both lists start empty and every String starts as "".
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class GetAllMessagesModel{

    public List<Result> resultList = new ArrayList<>();
    public List<Receiver_Detail> receiver_detailList = new ArrayList<>();

    public static class Result{
        public String _id;
        public String sender_user_id;
        public String receiver_user_id;
        public String message;
        /**
         * is_seen and is_read are Strings, not booleans, so checks must compare their text.
         */
        public String is_seen;
        public String is_read;
        public String relation;
        public String updated;
        public String created;


        {
            _id = "";
            sender_user_id = "";
            receiver_user_id = "";
            message = "";
            is_seen = "";
            is_read = "";
            relation = "";
            updated = "";
            created = "";
        }
    }
    public static class Receiver_Detail
    {
        public String _id;
        public String full_name;
        public String image;


        {
            _id = "";
            full_name = "";
            image = "";
        }
    }
}
