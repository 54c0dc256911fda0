/*
 * Resolves the app's launcher activity through the package manager and starts it up to the visible
 * state. It then checks the sign-in form's views and renders the whole window into a PNG. Native
 * graphics mode and the fixed qualifiers give the drawing real pixels at a known size.
 */
package com.raltavan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raltavan.AppUtils.FontText;
import com.raltavan.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starts the app as the host does, at the manifest's launcher activity, and writes what it shows to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startsAtTheSignInScreen() throws Exception {
        // Restricting the launcher intent to the app's package tests the manifest's launcher entry
        // rather than assuming which class it names.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.raltavan");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        // setup() takes the activity through create, start and resume. visible() attaches its
        // window so the decor view is laid out with a nonzero size, which createBitmap below
        // needs.
        Activity a = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().visible().get();
        // instanceof is false for null, so each check fails both when an id is missing from the
        // layout and when it has the wrong widget type.
        assertTrue(a.findViewById(R.id.et_userName) instanceof EditText);
        assertTrue(a.findViewById(R.id.et_password) instanceof EditText);
        assertTrue(a.findViewById(R.id.checkbox) instanceof CheckBox);
        assertTrue(a.findViewById(R.id.tv_forgot_password) instanceof FontText);
        assertTrue(a.findViewById(R.id.btn_SignIn) instanceof Button);
        assertTrue(a.findViewById(R.id.btn_registerFree) instanceof Button);

        View v = a.getWindow().getDecorView();
        // The size comes from the layout done by visible(). At xhdpi's density of 2, the 360 by
        // 640dp screen is 720 by 1280 pixels.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory of the test run. PNG is lossless, so the
        // quality value of 100 has no effect.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
