package com.raltavan;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.raltavan.AppUtils.Utils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ends a test with nothing in flight, so that nothing reaches the next test: Volley hands its
 * replies to the main looper from its own threads, and Robolectric runs a reply that comes after a
 * test inside the next one's setup. When the test ends, the replies still out come back and are
 * handled; then the screens the test left open close as the host would close them, newest first
 * (which stops their timers and image loads), and the replies that closing asked for come back too.
 * Use it as {@code @Rule public final NothingInFlight nothingInFlight = new NothingInFlight();}.
 */
public class NothingInFlight extends ExternalResource {

    private static final int WAIT_MS = 30000;

    private final AtomicInteger requestsOut = new AtomicInteger();
    private final RequestQueue.RequestEventListener requestCounter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requestsOut.incrementAndGet();
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestsOut.decrementAndGet();
    };

    /** The screens created and not yet destroyed, oldest first, and those of them started or resumed. */
    private final List<Activity> open = new ArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();
    private final Application.ActivityLifecycleCallbacks screens = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            open.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumed.remove(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            open.remove(activity);
        }
    };

    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(screens);
        Utils.getRequestQueue(app).addRequestEventListener(requestCounter);
    }

    @Override
    protected void after() {
        try {
            waitForReplies();
            List<Activity> newestFirst = new ArrayList<>(open);
            Collections.reverse(newestFirst);
            for (Activity activity : newestFirst) close(activity);
            waitForReplies();
        } finally {
            Application app = RuntimeEnvironment.getApplication();
            Utils.getRequestQueue(app).removeRequestEventListener(requestCounter);
            app.unregisterActivityLifecycleCallbacks(screens);
        }
    }

    /** Runs the main looper, where Volley delivers, until every request sent has had its reply handled. */
    private void waitForReplies() {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (requestsOut.get() > 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError(requestsOut.get() + " requests still out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pauses, stops and destroys the screen from the state it is in, and takes its window away, as the host does. */
    private void close(Activity activity) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        if (resumed.contains(activity)) host.callActivityOnPause(activity);
        if (started.contains(activity)) host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        View window = activity.getWindow().peekDecorView();
        if (window != null && window.getParent() != null) activity.getWindowManager().removeViewImmediate(window);
    }
}
