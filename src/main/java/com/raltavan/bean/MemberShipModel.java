/*
 * Holds membership plans as Result entries with a name, a length in days and prices, plus three
 * one-field wrappers for remaining days, an expiry flag and an expiry date. Every field is a
 * String that starts as "".
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class MemberShipModel {


    public Result result;
    public List<Result> resultList = new ArrayList<>();
    public static class Result {

        public String plan_id;
        public String plan_name;
        public String days;
        /**
         * Prices, days and currency symbols are all Strings, so arithmetic needs parsing first.
         * price and price_aud sit side by side, each with its own symbol field.
         */
        public String price;
        public String price_aud;
        public String price_to_be_deduct;
        public String currency;
        public String currency_symbol;
        public String currency_symbol_aud;

        {

            plan_id = "";
            plan_name = "";
            days = "";
            price = "";
            price_aud = "";
            price_to_be_deduct = "";
            currency = "";
            currency_symbol = "";
            currency_symbol_aud = "";

        }

    }


    public static class Remaining_days {
        public String remaining_days;
        {
            remaining_days ="";
        }

    }

    public static class Is_expire {
        public String is_expire;
        {
            is_expire ="";
        }

    }
    public static class Plan_expire_date {
        public String plan_expire_date;
        {
            plan_expire_date ="";
        }

    }
}
