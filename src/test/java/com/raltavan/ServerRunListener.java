package com.raltavan;

import org.junit.runner.notification.RunListener;

/** Starts the server replacement (stubs/server) once per test run, before the first test. */
public class ServerRunListener extends RunListener {

    public ServerRunListener() throws Exception {
        server.StubServer.start();
    }
}
