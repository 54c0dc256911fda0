/*
 * Stand-in for com.opentok.android.Subscriber of the OpenTok Android SDK (the served SDK loads a
 * native library that cannot load on this JVM, and the video comes from a host; see Session). Its
 * view is a plain View where the other party's video would be.
 */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Subscriber {

    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(context, stream);
        }
    }

    private final View view;
    private final Stream stream;

    private Subscriber(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
        view.setBackgroundColor(Color.GRAY);
    }

    public View getView() {
        return view;
    }

    public Stream getStream() {
        return stream;
    }
}
