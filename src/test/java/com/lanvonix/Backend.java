package com.lanvonix;

import stubserver.StubServer;

/**
 * The REST server stand-in, started once per test JVM on a free 127.0.0.1 port; the app's settings
 * (BuildConfig.API_URL and the connectivity ping) are pointed at it before the app reads them.
 */
public final class Backend {
    private static final StubServer SERVER = start();

    private Backend() {
    }

    private static StubServer start() {
        StubServer server = StubServer.start(0);
        System.setProperty("lanvonix.api_url", server.apiUrl());
        System.setProperty("lanvonix.ping_host", "127.0.0.1");
        System.setProperty("lanvonix.ping_port", String.valueOf(server.port()));
        return server;
    }

    public static StubServer server() {
        return SERVER;
    }
}
