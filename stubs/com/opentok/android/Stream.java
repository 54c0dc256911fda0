/*
 * Stand-in for com.opentok.android.Stream of the OpenTok Android SDK (the served SDK loads a
 * native library that cannot load on this JVM; see Session): a stream that a Publisher publishes
 * on a session.
 */
package com.opentok.android;

import java.util.UUID;

public class Stream {

    private final String streamId = UUID.randomUUID().toString();

    Stream() {
    }

    public String getStreamId() {
        return streamId;
    }
}
