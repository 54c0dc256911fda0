/*
 * Shows a device details screen, with a back icon wired to onBackPressed. The text is built once
 * in findViewByIdSetUp from the Android version name found by reflection, the release string, the
 * device model and a fixed app version label.
 */
package com.raltavan.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.R;

import java.lang.reflect.Field;

public class ConfigurationActivity extends AppCompatActivity {
    private ImageView img_back;
    private TextView tv_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        findViewByIdSetUp();
        setOnClickListenerSetUp();
    }

    private void setOnClickListenerSetUp() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void findViewByIdSetUp() {
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_details = (TextView) findViewById(R.id.tv_details);
        // The version name is the name of the Build.VERSION_CODES int field whose value is
        // SDK_INT. With no such field, or any failure, osName stays empty.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String osName = "";
        try {
            for (Field field : fields) {
                // getInt(null) works because the VERSION_CODES fields are static. The loop does
                // not stop at the first match, so if several int fields equal SDK_INT, the last
                // one in getFields order wins.
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                    osName = field.getName();
                }
            }
        } catch (Exception e) {

        }
        // On SDK_INT 28, for example, the field P matches, and the text starts "VERSION : P(9)".
        // The app version is the fixed text "V 1.1", not a value read from the package.
        String details = "VERSION : " + "" + osName + "(" + Build.VERSION.RELEASE + ")\n\nMODEL : " +
                "" + Build.MODEL +
                "\n\nAPP VERSION : " + "V " + "1.1";
        Log.e("Device Details", details);
        tv_details.setText(details);
    }
}
