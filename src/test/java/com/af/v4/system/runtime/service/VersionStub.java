/*
 * Runs the local version server in a child JVM on a free port and stops it when closed.
 */
package com.af.v4.system.runtime.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts stubs/VersionService.java on a free port and waits until it listens.
 */
class VersionStub implements AutoCloseable {

    /**
     * Uses the running JVM's executable, or java from PATH if that is unknown.
     */
    static final String JAVA = ProcessHandle.current().info().command().orElse("java");

    private final Process process;
    final String url;

    VersionStub(String latest) throws IOException {
        int port = freePort();
        url = "--system.liuli-url=http://localhost:" + port + "/version";
        process = new ProcessBuilder(JAVA, "-Dfile.encoding=UTF-8", "stubs/VersionService.java", String.valueOf(port), latest)
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which it does only after it has started
        // listening.
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket closes on return so the caller can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
