/*
 * An empty subclass of the platform Activity that adds no behaviour.
 */
package com.raltavan.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
