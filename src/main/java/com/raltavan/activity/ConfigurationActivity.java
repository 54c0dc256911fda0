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

/**
 * Shows the OS version name and release, the device model and the app version.
 */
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
        // Takes the field at index SDK_INT + 1 from Build.VERSION_CODES' public fields as the
        // version name. An out-of-range index or any other failure leaves osName empty.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String osName = "";
        try {
            osName = fields[Build.VERSION.SDK_INT + 1].getName();
        } catch (Exception e) {

        }
        // The app version is fixed text here, not read from the installed package.
        String details = "VERSION : " + "" + osName + "(" + Build.VERSION.RELEASE + ")\n\nMODEL : " +
                "" + Build.MODEL +
                "\n\nAPP VERSION : " + "V " + "1.1";
        Log.e("Device Details", details);
        tv_details.setText(details);
    }
}
