/*
 * Resolves the app's launcher activity through the package manager, checks that it is the login
 * screen, and builds it from that same intent. collect then walks the whole view tree, gathering
 * each edit field's hint in brackets and each shown label's text, and returns how many edit fields
 * it met; the texts are printed and the count must be two.
 */
package com.garsarel.yikeedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher as the system would; also the README's start command, which prints its texts. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherShowsLoginForm() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A null result means no activity in this package declares both the main action and the
        // launcher category.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull(info);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, cls);
        Activity screen = Robolectric.buildActivity(cls, main).setup().get();
        StringBuilder texts = new StringBuilder();
        int fields = collect(screen.getWindow().getDecorView(), texts);
        System.out.println(cls.getSimpleName() + " shows:" + texts);
        assertEquals(2, fields);
    }

    private static int collect(View v, StringBuilder texts) {
        int fields = 0;
        // EditText extends TextView, so it must be tested first; its hint is recorded whether or
        // not the field is shown.
        if (v instanceof EditText) {
            fields++;
            texts.append(" [").append(((EditText) v).getHint()).append(']');
        } else if (v instanceof TextView && v.isShown()) {
            texts.append(" ").append(((TextView) v).getText());
        }
        // Any view group is descended into, adding the fields found below it to this view's count.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                fields += collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
        return fields;
    }
}
