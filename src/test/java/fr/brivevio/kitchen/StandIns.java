package fr.brivevio.kitchen;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the stand-ins of stubs/ that the tests need (once per JVM, stopped when it ends) and reads
 * what they recorded. The notification server needs its packages installed first
 * (npm ci --prefix stubs/notification-server).
 */
public final class StandIns {

    /**
     * The tests' till (:9097), call screen (:9098), SMS/stats/coordinates (:9099) and printer (:9100);
     * -Dkitchen.test.standins.host names another loopback address for runs side by side.
     */
    public static final String HOST = System.getProperty("kitchen.test.standins.host", "127.0.0.4");
    public static final String WEB_URL = "http://" + HOST + ":9099";

    private static File records;

    private StandIns() {
    }

    /** Starts stubs/kds_stubs.py on HOST; returns its records folder, whose "images" folder the till serves. */
    public static synchronized File start() throws Exception {
        if (records == null) {
            File dir = Files.createTempDirectory("kds-stubs").toFile();
            new File(dir, "images").mkdirs();
            launch(HOST, 9100, "python3", "stubs/kds_stubs.py", "--records", dir.getPath(),
                    "--images", new File(dir, "images").getPath(), "--till", HOST + ":9097",
                    "--call-screen", HOST + ":9098", "--web", HOST + ":9099", "--printer", HOST + ":9100");
            records = dir;
        }
        return records;
    }

    /**
     * Starts stubs/bipper.sh in the records folder (it records each frame in "bipper.frames");
     * returns the serial port to set as bipper.port.
     */
    public static synchronized String startBipper() throws Exception {
        File tty = new File(start(), "ttyBIPPER");
        if (!tty.exists()) {
            Process process = new ProcessBuilder("sh", "stubs/bipper.sh", records.getPath()).redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "kds-stand-in-bipper.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 100 && !tty.exists(); i++) {
                Thread.sleep(100);
            }
        }
        return tty.getPath();
    }

    /** Starts the notification server on host:6677 unless one listens there already. */
    public static synchronized void startNotificationServer(String host) throws Exception {
        if (!listening(host, 6677)) {
            launch(host, 6677, "node", "stubs/notification-server/server.js", host, "6677");
        }
    }

    /**
     * Waits up to 10 s for a record file whose name starts with prefix and whose text contains
     * needle, and returns that text.
     */
    public static String awaitRecord(String prefix, String needle) throws Exception {
        for (int i = 0; i < 100; i++) {
            File[] files = start().listFiles((d, name) -> name.startsWith(prefix));
            for (File file : files) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(needle)) {
                    return text;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + prefix + " record containing " + needle + " in " + records);
    }

    private static void launch(String host, int port, String... command) throws Exception {
        // A stand-in of the previous test JVM may still be closing.
        for (int i = 0; i < 50 && listening(host, port); i++) {
            Thread.sleep(100);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "kds-stand-in-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(host, port); i++) {
            Thread.sleep(100);
        }
        if (!listening(host, port)) {
            throw new IllegalStateException(String.join(" ", command) + " does not listen on " + host + ":" + port);
        }
    }

    private static boolean listening(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 200);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
