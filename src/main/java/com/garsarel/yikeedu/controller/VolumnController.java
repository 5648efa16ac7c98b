package com.garsarel.yikeedu.controller;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the volume while the user swipes on the video: one short toast, updated in place.
 */
public class VolumnController {

    private Context mContext;
    private Toast mToast;

    public VolumnController(Context context) {
        mContext = context;
    }

    // percent: 0..100
    public void show(int percent) {
        String text = "音量 " + percent + "%";
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
}
