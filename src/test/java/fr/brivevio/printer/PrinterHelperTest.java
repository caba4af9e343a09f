package fr.brivevio.printer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brivevio.kitchen.TestSupport;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The recap ticket of an order reaches a network ("Réseau") printer, here a listener on this
 * machine's port 9100, as ESC/POS bytes.
 */
class PrinterHelperTest {

    private static final int ESC = 0x1B, GS = 0x1D, LF = 0x0A;

    @Test
    void recapSendsOrderNumberAndLinesWithSizeAndBoldToNetworkPrinter() throws Exception {
        AppConfig appConfig = TestSupport.init();
        // The values loadAppConfig reads from address.ip.recap, printer.recap.width and
        // printer.recap.type (the settings are read once per JVM, so they are set here).
        appConfig.setAddress_ip_recap("127.0.0.1");
        appConfig.setPrinter_recap_width("48");
        appConfig.setPrinter_recap_type("Réseau");
        ConfigurationManager.INSTANCE.getPrinter(appConfig);
        Utils.loadLanguages();

        OrderInfo order = new OrderInfo();
        order.setType("Sur Place");
        order.setNumberOrder(42);
        order.setBipper(0);
        LineOrder line = new LineOrder(1, "Burger", "pending", 1, "");
        Supplement bacon = new Supplement(2, "Bacon", 1, false, "line");
        bacon.setBold(true);
        line.setSupplementCollection(new ArrayList<>(List.of(bacon)));
        line.setItemCollection(new ArrayList<>());
        // The last word of the comment goes past the 48 columns and wraps onto its own line.
        line.setComment("Sauce à part, bien cuit, sans sel et sans oignons");
        order.setLineOrderCollection(List.of(line));

        byte[] received;
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
            printer.setSoTimeout(10000);
            new PrinterHelper().printRecap(order, appConfig);
            try (Socket socket = printer.accept()) {
                received = socket.getInputStream().readAllBytes();
            }
        }

        // Order number: 4x4 text, centred, then a line feed.
        assertSent(received, bytes(GS, '!', 0x33, ESC, 'a', 1), text(Utils.getIntString("Text.label.recap") + " 42"), bytes(LF));
        // Product line: reversed and bold, its name at 2x2.
        assertSent(received, bytes(GS, 'B', 1, ESC, 'E', 1, GS, '!', 0x11), text("1 X Burger"));
        // Bold supplement: bold, 2x2, reversed, upper case.
        assertSent(received, bytes(ESC, 'E', 1, GS, '!', 0x11, GS, 'B', 1, ESC, 'a', 0), text(" BACON"));
        // The line comment, wrapped, down to its last word.
        assertSent(received, text(" Sauce à part, bien cuit, sans sel et sans"));
        assertSent(received, text("oignons"));
        // The paper is cut at the end.
        assertSent(Arrays.copyOfRange(received, received.length - 3, received.length), bytes(GS, 'V', 0));
    }

    private static void assertSent(byte[] data, byte[]... parts) throws Exception {
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            expected.write(part);
        }
        byte[] e = expected.toByteArray();
        boolean found = false;
        for (int i = 0; i + e.length <= data.length && !found; i++) {
            found = Arrays.equals(data, i, i + e.length, e, 0, e.length);
        }
        assertTrue(found, "not sent: " + Arrays.toString(e));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] text(String s) {
        return s.getBytes(Charset.forName("IBM00858"));
    }
}
