package fr.brivevio.kitchen.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class StringUtils {

    /**
     * New identifier for this screen; MainApp keeps it in token.screen.
     */
    public static String getToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Hardware address of the interface holding the local host address, else of the first
     * interface that has one, as "AA-BB-CC-DD-EE-FF". null when none is found.
     */
    public static String getAddressMac() {
        try {
            NetworkInterface local = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (local != null && local.getHardwareAddress() != null) {
                return formatMac(local.getHardwareAddress());
            }
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = network.getHardwareAddress();
                if (!network.isLoopback() && mac != null && mac.length > 0) {
                    return formatMac(mac);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        return sb.toString();
    }

    /**
     * Lowercase hex, two digits per byte.
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
