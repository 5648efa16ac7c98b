package com.garsarel.yikeedu.controller;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness of one screen (its window only; the system setting is not changed), 0..255.
 */
public class LightnessController {

    // the window's own brightness, or the system brightness while the window has none
    public static int getLightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0) {
            return Math.round(brightness * 255);
        }
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 255;
        }
    }

    // values outside 0..255 are held at the nearest end
    public static void setLightness(Activity activity, int value) {
        value = Math.max(0, Math.min(255, value));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
