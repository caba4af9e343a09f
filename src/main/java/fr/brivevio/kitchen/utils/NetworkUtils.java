package fr.brivevio.kitchen.utils;

import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtils {

    /**
     * true when a TCP connection to host:port opens within timeout milliseconds.
     */
    public static boolean isNetworkConnected(String host, int port, int timeout) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
