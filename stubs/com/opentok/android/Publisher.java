/*
 * Stand-in for com.opentok.android.Publisher of the OpenTok Android SDK (the served SDK loads a
 * native library that cannot load on this JVM, and the camera is a device; see Session). Its view
 * is a plain View where the camera preview would be; Session.publish gives it its Stream.
 */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Publisher {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private final View view;
    Stream stream;

    private Publisher(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public View getView() {
        return view;
    }
}
