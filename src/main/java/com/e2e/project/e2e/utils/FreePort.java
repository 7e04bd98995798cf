/*
 * Finds a TCP port number that could be bound at the moment of the call, first by trying up to ten
 * random ports and then by letting the system choose one.
 */
package com.e2e.project.e2e.utils;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Get a free port from the system
 */
public final class FreePort {

    private final static int RANDOM_PORT_BASE = 10000;
    private final static int MAX_TRIES = 10;

    /**
     * Utility class, not instantiable
     */
    private FreePort() {

    }

    /**
     * Get a free port
     *
     * @return the port
     */
    public static int getFreePort() {

        int port = 0;

        for (int i = 0; i < MAX_TRIES; i++) {
            // Math.random() is in [0,1), so after scaling and rounding the offset is 0 to 10000
            // and the port falls in 10000 to 20000; for example 0.4567 gives 10000 + 4567 = 14567.
            port = (int) (RANDOM_PORT_BASE + Math.round(Math.random()
                    * RANDOM_PORT_BASE));

            try {
                ServerSocket socket = new ServerSocket(port);
                port = socket.getLocalPort();
                socket.close();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                // Reset so that, if all ten tries fail, the check below still sees 0 and falls
                // back to a system-chosen port.
                port = 0;
            }
        }

        if (port == 0) {
            try {
                ServerSocket socket = new ServerSocket(0); // try to get a free
                // port from system
                port = socket.getLocalPort();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Still 0 only when both the random tries and the system-chosen bind failed.
        return port;
    }

}
