package fr.brivevio.printer;

/**
 * The recap printer: network address, print service name, line width in characters and type
 * ("USB", "Réseau" or "Serial"); port and baud rate belong to a serial printer.
 */
public class PrinterInfo {

    private final String address_ip;
    private final String namePrinter;
    private final int width;
    private final String type;
    private String port;
    private String baud_rate;

    public PrinterInfo(String address_ip, String namePrinter, int width, String type) {
        this.address_ip = address_ip;
        this.namePrinter = namePrinter;
        this.width = width;
        this.type = type;
    }

    public String getAddress_ip() {
        return address_ip;
    }

    public String getNamePrinter() {
        return namePrinter;
    }

    public int getWidth() {
        return width;
    }

    public String getType() {
        return type;
    }

    public String getPort() {
        return port;
    }

    public String getBaud_rate() {
        return baud_rate;
    }
}
