/*
 * Stand-in for com.opentok.android.Session of the OpenTok Android SDK. The served SDK 2.15.3
 * loads an Android native library that cannot load on this JVM, and the video service and the
 * camera are a host and a device. What happens inside this process is done for real, with every
 * callback posted on the main looper:
 * - connect(token) reports onConnected, then onStreamReceived for each stream that the other
 *   connected sessions of the same session id already publish; an empty session id or token
 *   reports onError instead;
 * - sendSignal reaches every connected Session with the same session id in this process, the
 *   sender included, through onSignalReceived with the sender's Connection;
 * - publish reports the new stream to the other connected sessions of that id (onStreamReceived);
 *   unpublish and disconnect report it dropped (onStreamDropped); disconnect reports
 *   onDisconnected to its own listener.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError opentokError);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    /** The API key names the account at the video service; in process only the session id counts. */
    public static class Builder {
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    /** The connected sessions of this process, by session id. */
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();

    private final String sessionId;
    private volatile SessionListener sessionListener;
    private volatile SignalListener signalListener;
    private volatile Connection connection;
    private final List<Stream> streams = new ArrayList<>();

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** This session's own connection; null while it is not connected. */
    public Connection getConnection() {
        return connection;
    }

    public void connect(String token) {
        if (sessionId == null || sessionId.isEmpty()) {
            postError(OpentokError.ErrorCode.InvalidSessionId);
            return;
        }
        if (token == null || token.isEmpty()) {
            postError(OpentokError.ErrorCode.AuthorizationFailure);
            return;
        }
        final List<Stream> existing = new ArrayList<>();
        synchronized (CONNECTED) {
            if (connection != null) {
                return;
            }
            List<Session> sessions = CONNECTED.get(sessionId);
            if (sessions == null) {
                sessions = new ArrayList<>();
                CONNECTED.put(sessionId, sessions);
            }
            for (Session other : sessions) {
                existing.addAll(other.streams);
            }
            connection = new Connection();
            sessions.add(this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                SessionListener listener = sessionListener;
                if (connection == null || listener == null) {
                    return;
                }
                listener.onConnected(Session.this);
                for (Stream stream : existing) {
                    listener.onStreamReceived(Session.this, stream);
                }
            }
        });
    }

    public void disconnect() {
        List<Session> others;
        List<Stream> dropped;
        synchronized (CONNECTED) {
            List<Session> sessions = CONNECTED.get(sessionId);
            if (connection == null || sessions == null) {
                return;
            }
            sessions.remove(this);
            if (sessions.isEmpty()) {
                CONNECTED.remove(sessionId);
            }
            others = new ArrayList<>(sessions);
            dropped = new ArrayList<>(streams);
            streams.clear();
            connection = null;
        }
        for (Stream stream : dropped) {
            reportStreamDropped(others, stream);
        }
        post(new Runnable() {
            @Override
            public void run() {
                SessionListener listener = sessionListener;
                if (listener != null) {
                    listener.onDisconnected(Session.this);
                }
            }
        });
    }

    public void sendSignal(final String type, final String data) {
        final Connection from;
        List<Session> receivers;
        synchronized (CONNECTED) {
            from = connection;
            if (from == null) {
                return;
            }
            receivers = new ArrayList<>(CONNECTED.get(sessionId));
        }
        for (final Session receiver : receivers) {
            post(new Runnable() {
                @Override
                public void run() {
                    SignalListener listener = receiver.signalListener;
                    if (receiver.connection != null && listener != null) {
                        listener.onSignalReceived(receiver, type, data, from);
                    }
                }
            });
        }
    }

    public void publish(Publisher publisher) {
        final Stream stream;
        List<Session> others;
        synchronized (CONNECTED) {
            if (connection == null) {
                return;
            }
            stream = new Stream();
            publisher.stream = stream;
            streams.add(stream);
            others = new ArrayList<>(CONNECTED.get(sessionId));
            others.remove(this);
        }
        for (final Session other : others) {
            post(new Runnable() {
                @Override
                public void run() {
                    SessionListener listener = other.sessionListener;
                    if (other.connection != null && listener != null) {
                        listener.onStreamReceived(other, stream);
                    }
                }
            });
        }
    }

    public void unpublish(Publisher publisher) {
        List<Session> others;
        synchronized (CONNECTED) {
            if (publisher.stream == null || !streams.remove(publisher.stream)) {
                return;
            }
            others = new ArrayList<>(CONNECTED.get(sessionId));
            others.remove(this);
        }
        reportStreamDropped(others, publisher.stream);
        publisher.stream = null;
    }

    /** The video of the subscribed stream would flow from the service; in process there is none. */
    public void subscribe(Subscriber subscriber) {
    }

    /** Pauses video in the SDK; there is no video in process. */
    public void onPause() {
    }

    /** Resumes video in the SDK; there is no video in process. */
    public void onResume() {
    }

    private void reportStreamDropped(List<Session> others, final Stream stream) {
        for (final Session other : others) {
            post(new Runnable() {
                @Override
                public void run() {
                    SessionListener listener = other.sessionListener;
                    if (other.connection != null && listener != null) {
                        listener.onStreamDropped(other, stream);
                    }
                }
            });
        }
    }

    private void postError(final OpentokError.ErrorCode code) {
        post(new Runnable() {
            @Override
            public void run() {
                SessionListener listener = sessionListener;
                if (listener != null) {
                    listener.onError(Session.this,
                            new OpentokError(OpentokError.Domain.SessionErrorDomain, code));
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
