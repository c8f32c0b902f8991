package com.ralbelia.client;

import stubs.BackendServer;
import stubs.CallServer;

import java.net.URI;

/**
 * Starts the replacement back end and call server once, on the ports of the app's settings
 * (hclz.server, hclz.callserver), which the build points at this machine.
 */
public final class TestServers {

    private static BackendServer backend;

    private TestServers() {
    }

    public static synchronized void start() {
        // Both servers start only once per JVM, however many tests call this.
        if (backend == null) {
            // Each property must hold an explicit port, because URI.getPort gives -1 when none is
            // written.
            backend = BackendServer.start(URI.create(System.getProperty("hclz.server")).getPort());
            CallServer.start(URI.create(System.getProperty("hclz.callserver")).getPort());
        }
    }
}
