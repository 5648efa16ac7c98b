package com.garsarel.yikeedu.utils;

import android.view.View;

/**
 * Finds a child view of a list row, typed to the caller's field.
 */
public class BaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        return (T) view.findViewById(id);
    }
}
