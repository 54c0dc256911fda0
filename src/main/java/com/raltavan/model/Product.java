/*
 * Plain holders, each set only through its constructor and read through getters. Nothing in these
 * classes changes a value after construction. The nested classes are static, so a SubCategory or
 * ItemList can be built without an enclosing Product.
 */
package com.raltavan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-level list shown by FaqFragment: a category (Product) holds questions (SubCategory), and
 * each question holds items (ItemList) with a name and a price.
 */
public class Product {

    private String pName;
    private ArrayList<SubCategory> mSubCategoryList;

    public Product(String pName, ArrayList<SubCategory> mSubCategoryList) {
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
    }

    public String getpName() {
        return pName;
    }

    /**
     * Returns the list given to the constructor, not a copy, so adding through it changes this
     * product's questions.
     */
    public List<SubCategory> getmSubCategoryList() {
        return mSubCategoryList;
    }

    public static class SubCategory {

        private String pSubCatName;
        private ArrayList<ItemList> mItemListArray;

        public SubCategory(String pSubCatName, ArrayList<ItemList> mItemListArray) {
            this.pSubCatName = pSubCatName;
            this.mItemListArray = mItemListArray;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public List<ItemList> getmItemListArray() {
            return mItemListArray;
        }

        public static class ItemList {

            private String itemName;
            private String itemPrice;

            public ItemList(String itemName, String itemPrice) {
                this.itemName = itemName;
                this.itemPrice = itemPrice;
            }

            public String getItemName() {
                return itemName;
            }

            /**
             * The price is kept as text exactly as given; nothing here parses or formats it.
             */
            public String getItemPrice() {
                return itemPrice;
            }
        }
    }
}
