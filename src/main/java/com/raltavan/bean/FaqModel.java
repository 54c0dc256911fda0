/*
 * Models FAQ content as a Result holding a list of faq groups, each with its own faq_detail
 * question-and-answer entries. String fields start as "" and lists start empty, so a Result with
 * nothing added has zero groups.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class FaqModel {

    public Result result;

    public static class Result {

        public List<faq> faqList = new ArrayList<>();

        /**
         * A separate block shape with a name, block text and description, all four Strings
         * starting as "".
         */
        public static class faqBlock {
            public String _id;
            public String block_name;
            public String block;

            public String description;

            {
                _id = "";
                block_name = "";
                block = "";

                description = "";
            }
        }

        public static class faq {

            public String _id;
            public String name;
            /**
             * Each group owns its details list, which starts empty, so looping over a group with
             * no questions runs zero times.
             */
            public List<faq_detail> faq_detailsList = new ArrayList<>();

            public static class faq_detail {

                public String _id;
                public String question;
                public String answer;
                public String is_deleted;
                public String created;
                public String modified;

                {
                    _id = "";
                    question ="";
                    answer = "";
                    is_deleted = "";
                    created = "";
                    modified = "";
                }
            }

            {
                _id = "";
                name = "";

            }
        }
    }
}
