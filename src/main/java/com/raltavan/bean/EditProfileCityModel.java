/*
 * Holds city choices as Result entries of _id and name, both starting as empty strings.
 */
package com.raltavan.bean;

import java.util.ArrayList;
import java.util.List;

public class EditProfileCityModel {
    public Result result;

    public List<Result> resultList = new ArrayList();
    public static class Result {
        public String _id;
        public String name;


        {
            _id = "";
            name = "";


        }
    }

}
