/*
 * Sends short pager messages over a serial port. Each method opens the configured port at 9600
 * baud, 8 data bits and 1 stop bit. It writes one message that ends in byte 3, then closes the
 * stream and the port, so the port is reopened on every call. Exceptions raised while writing are
 * printed rather than thrown.
 */
package fr.brivevio.kitchen.utils;

import com.fazecast.jSerialComm.SerialPort;

import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;

/**
 * A service to handle bipper interactions , handling all payload format and
 * message
 */
public class BipperService {

    private String port;

    private OutputStream outputStream;

    public BipperService(String port) {
        this.port = port;
    }

    public void initAndSetNumeroBipper(int biper) {
        SerialPort comPort = SerialPort.getCommPort(port);
        comPort.setComPortParameters(9600, 8, 1, 0);
        comPort.openPort(2000);
        String st = "S" + StringUtils.leftPad(biper + "", 4, "0");
        outputStream = comPort.getOutputStream();
        if (outputStream != null) {
            try {
                // The number is left-padded to four digits, so 7 becomes "S0007"; leftPad never
                // truncates, so longer numbers keep all their digits.
                String s = "S" + StringUtils.leftPad(biper + "", 4, "0");

                byte[] msgBytes = new byte[s.length() + 1];

                System.arraycopy(s.getBytes(), 0, msgBytes, 0, s.length());

                msgBytes[s.length()] = 3;
                try {
                    outputStream.write(msgBytes);
                    outputStream.close();
                } finally {
                    comPort.closePort();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void initAndCallBipper(int biper) {
        SerialPort comPort = SerialPort.getCommPort(port);
        comPort.setComPortParameters(9600, 8, 1, 0);
        comPort.openPort(2000);
        outputStream = comPort.getOutputStream();
        if (outputStream != null) {
            try {
                String s2 = StringUtils.leftPad(biper + "", 4, "0");

                byte[] msgBytes2 = new byte[s2.length() + 2];

                msgBytes2[0] = 1;

                // Drops the first padded digit: for 42, "0042" yields bytes 1,'0','4','2',0,3,
                // since index 4 is never written.
                System.arraycopy(s2.getBytes(), 1, msgBytes2, 1, s2.length() - 1);

                msgBytes2[s2.length() + 1] = 3;
                try {
                    outputStream.write(msgBytes2);

                    outputStream.close();
                } finally {
                    comPort.closePort();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
