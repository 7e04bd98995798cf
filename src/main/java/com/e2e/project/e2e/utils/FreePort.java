package com.e2e.project.e2e.utils;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Get a free port from the system
 */
public final class FreePort {

    private final static int MAGIC_10000 = 10000;
    private final static int MAGIC_10 = 10;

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

        for (int i = 0; i < MAGIC_10; i++) {
            port = (int) (MAGIC_10000 + Math.round(Math.random()
                    * MAGIC_10000));

            try {
                ServerSocket socket = new ServerSocket(port);
                port = socket.getLocalPort();
                socket.close();
                break;
            } catch (IOException e) {
                e.printStackTrace();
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

        return port;
    }

}
