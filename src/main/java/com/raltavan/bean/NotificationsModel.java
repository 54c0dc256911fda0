/*
 * Holds notifications. Each Result has ids, a type, a message, a url, seen and read flags,
 * timestamps and an image, all Strings starting as "".
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class NotificationsModel {

    public Result result;

    public List<Result> resultList = new ArrayList();
    public static class Result {
        public String _id;
        public String user_id;
        public String parent_table_id;
        public String notification_type;
        public String created_by;
        public String message;
        public String url;
        public String is_seen;
        public String is_read;
        public String created;
        public String modified;
        public String image;

        /**
         * Starts false and is not set by the initializer block; it is a selection mark stored with
         * each entry.
         */
        public boolean isChecked= false;
        {
            _id = "";
            user_id = "";
            parent_table_id = "";
            notification_type = "";
            created_by = "";
            message = "";
            url = "";
            is_seen = "";
            is_read = "";
            created = "";
            modified = "";
            image = "";


        }
    }
}
