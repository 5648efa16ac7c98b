/*
 * Suggests full email addresses: enoughToFilter lets filtering start only once "@" follows at
 * least one character, and performFiltering swaps in an adapter of matching addresses before the
 * normal filter runs.
 */
package com.garsarel.yikeedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView that, once the text has an "@", offers the text completed with common mail domains.
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com",
            "gmail.com", "outlook.com", "hotmail.com", "foxmail.com", "sohu.com", "yahoo.com"};

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AutoCompleteTextView only filters once it has an adapter
        setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
    }

    @Override
    public boolean enoughToFilter() {
        return getText().toString().indexOf('@') > 0;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String s = text.toString();
        int at = s.indexOf('@');
        List<String> list = new ArrayList<String>();
        if (at > 0) {
            String name = s.substring(0, at);
            String typed = s.substring(at + 1).toLowerCase();
            for (String domain : DOMAINS) {
                if (domain.startsWith(typed) && !domain.equals(typed)) {
                    list.add(name + "@" + domain);
                }
            }
        }
        // A new adapter is made on each call, and super.performFiltering then runs that adapter's
        // filter on the same text.
        setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line, list));
        super.performFiltering(text, keyCode);
    }
}
