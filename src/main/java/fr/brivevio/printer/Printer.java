/*
 * Sends a ticket's raw bytes to a printer by one of two routes. print picks the route from the
 * job's USB flag. The USB route builds an auto-sensed javax.print document from the bytes and
 * submits it to the print service found by printer name. The other route opens a TCP socket to the
 * printer IP on port 9100 and writes the bytes one by one. Connection or write failures on the
 * network route, and a missing name or IP, are reported to the user through an error NotifyWindow
 * carrying the job's error message. Exceptions from the USB route are only printed as a stack
 * trace.
 */
package fr.brivevio.printer;

import fr.brivevio.kitchen.utils.ReportUtils;
import fr.brivevio.notify.NPosition;
import fr.brivevio.notify.NotifyType;
import fr.brivevio.notify.NotifyWindow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;

public abstract class Printer {

	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	private static final int VENDOR_ID  = 0;
	private static final int PRODUCT_ID = 1;

	public Printer() {

	}

	public static void print(ActionPrint printAction) {
		System.out.println("++++++++ printAction.isUsbPrinter() : " + printAction.isUsbPrinter());
		// Only the USB flag is checked; every other job, serial or network, goes to the socket
		// path.
		if(printAction.isUsbPrinter()) {
			try {
				printUsbTicket(printAction);

			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		else {
			printESCTicket(printAction);
		}
	}

	/**
	 * synchronized on the Printer class, so only one network job writes at a time.
	 */
	public static synchronized void printESCTicket(ActionPrint printAction) {
		
		if(printAction.getPrinterIP() != null) {
			final int PORT                 = 9100;
			Socket socket                  = null;      
			OutputStream os                = null;
			

			// Connect timeout in milliseconds: an unreachable printer fails after about five
			// seconds and shows the error window.
			final int TIME_OUT = 5000;

			try{
				socket = new Socket();
				socket.setKeepAlive(false);
				socket.connect(new InetSocketAddress(printAction.getPrinterIP(), PORT), TIME_OUT);
				os = new BufferedOutputStream(socket.getOutputStream());
				os.flush();

				if(printAction.getTicket2() != null) {

					// Each int goes through OutputStream.write, which keeps only its low eight
					// bits.
					for (int byt : printAction.getTicket2().bytes) {
						os.write(byt);
					}
				}
				
			} catch(Exception e){
				new NotifyWindow(NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.CENTER);
			} finally{
				// Closing the buffered stream flushes the queued bytes to the socket first, so it
				// must come before the socket is closed.
				if(os != null){
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(socket != null){
					try {
						socket.close();
					} catch (IOException e) {
						new NotifyWindow(NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.CENTER);
					}
				}
			}
		}
		else {
			new NotifyWindow(NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg() + "\n adresse ip non défini ", 1500, NPosition.BOTTOM_LEFT);
		}

	}



	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes the whole content as UTF-8.
	 * After a read error it keeps the bytes gathered so far. It returns "" only if UTF-8 decoding
	 * is unsupported. The stream is not closed here.
	 */
	public static String getStringFromInputStream(InputStream is) {

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		try {
			while ((length = is.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String finalResult = "";

		try {
			finalResult = result.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return finalResult;
	}

	/**
	 * Returns true once the job is submitted and false when no printer name is set. Lookup and
	 * print errors are thrown to print, which catches them.
	 */
	private static boolean printUsbTicket(ActionPrint printAction)  throws PrintException, IOException 
	{
		System.out.println("+++++++++ impression");
		System.out.println("+++++++++++++ printAction.getPrinterName() : " + printAction.getPrinterName());
		if(printAction.getPrinterName() != null) {
			PrintService printservice = ReportUtils.getPrintService(printAction.getPrinterName());
			DocPrintJob job = printservice.createPrintJob();
			// Stays empty for a null ticket, so a zero-length document is still submitted.
			byte[] bytes = new byte[0];
			
			System.out.println("+++++++++++++ printAction.getTicket2() : " + printAction.getTicket2());
			if(printAction.getTicket2() != null) {
				List<Integer> dataBytes = printAction.getTicket2().bytes;
				int size_array = dataBytes.size();
				bytes = new byte[size_array];

			   for (int k = 0; k < dataBytes.size(); k++) {
			      bytes[k] = (byte) (int) dataBytes.get(k);
			   }
			}

			InputStream is = new ByteArrayInputStream(bytes);

			// AUTOSENSE lets the print service decide the format of the raw bytes.
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			
			Doc doc = new SimpleDoc(is, flavor, null);
			job.print(doc, null);
			is.close();
			return true;
		}
		else {
			new NotifyWindow(NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.BOTTOM_LEFT);
		}
		return false;
	}
}
