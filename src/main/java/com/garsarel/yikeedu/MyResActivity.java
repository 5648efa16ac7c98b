/*
 * Activity that only inflates the activity_my_res layout and has no further behaviour.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.os.Bundle;

public class MyResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_res);
    }

}
