package com.sellaza.school.sirmvhighschool;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per exam type, showing the type; getItem(i) is the i-th type. The dates are not shown:
 * the two lists can differ in length, so a date can't be paired with a type by index.
 */
public class MyAdapterForExamType extends ArrayAdapter<String> {
    public MyAdapterForExamType(Context context, ArrayList<String> types, ArrayList<String> dates) {
        super(context, android.R.layout.simple_list_item_1, types);
    }
}
