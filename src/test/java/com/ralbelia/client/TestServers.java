package com.ralbelia.client;

import stubs.BackendServer;
import stubs.CallServer;

/** Starts the replacement back end and call server once, and points the app's settings at them. */
public final class TestServers {

    private static BackendServer backend;
    private static CallServer call;

    private TestServers() {
    }

    public static synchronized void start() {
        if (backend == null) {
            backend = BackendServer.start(0);
            call = CallServer.start(0);
        }
        System.setProperty("hclz.server", "http://127.0.0.1:" + backend.port() + "/");
        System.setProperty("hclz.callserver", "http://127.0.0.1:" + call.port() + "/");
    }
}
