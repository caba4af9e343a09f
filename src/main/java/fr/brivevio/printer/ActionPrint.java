/*
 * Carries one print job from the caller to Printer: the constructor copies the address, name, port
 * and baud rate out of a PrinterInfo and stores them with the ticket, the three connection flags
 * and the error texts. execute echoes the ticket bytes to standard output and then passes this
 * object to Printer.print. Printer.print and its helpers read only the USB flag, the printer name
 * or IP, the ticket bytes and the error message. The other fields are only stored here and exposed
 * through the accessors.
 */
package fr.brivevio.printer;

import java.util.List;

class ActionPrint {
	private boolean serialPrinter;
	private boolean reseauPrinter;
	private String  printerIP;
	private String  printerName;
	/**
	 * Ticket to send; it may be null, and then execute and both Printer paths send no ticket data.
	 */
	private Ticket2 ticket2;
	private boolean usbPrinter;
	private String errTitle;
	private String errMsg;
	private String portName;
	private String baudRate;
	/**
	 * Not set by the constructor, so it stays null until setIdentifiantTicket is called.
	 */
	private String identifiantTicket;
	private PrinterInfo printer;
	
	/**
	 * printer must be non-null because its getters are called at once; its values are copied, so
	 * later changes to that PrinterInfo do not reach this job unless the setters are used.
	 */
	ActionPrint(PrinterInfo printer,Ticket2 ticket2,boolean usbPrinter,boolean serialPrinter,boolean reseauPrinter, String errTitle, String errMsg) {
		
			System.out.println("+++++++++++ here");
			this.serialPrinter = serialPrinter;
			printerIP          = printer.getAddress_ip();
			printerName        = printer.getNamePrinter();
			this.ticket2       = ticket2;
			this.usbPrinter    = usbPrinter;
			this.reseauPrinter = reseauPrinter;
			this.errTitle      = errTitle;
			this.errMsg        = errMsg;
			portName           = printer.getPort();
			baudRate           = printer.getBaud_rate();
			this.printer 	   = printer;
	}

	public boolean isSerialPrinter() {
		return serialPrinter;
	}

	public void setSerialPrinter(boolean serialPrinter) {
		this.serialPrinter = serialPrinter;
	}

	public boolean isReseauPrinter() {
		return reseauPrinter;
	}

	public void setReseauPrinter(boolean reseauPrinter) {
		this.reseauPrinter = reseauPrinter;
	}

	public String getPrinterIP() {
		return printerIP;
	}

	public void setPrinterIP(String printerIP) {
		this.printerIP = printerIP;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public Ticket2 getTicket2() {
		return ticket2;
	}

	public void setTicket2(Ticket2 ticket2) {
		this.ticket2 = ticket2;
	}

	public boolean isUsbPrinter() {
		return usbPrinter;
	}

	public void setUsbPrinter(boolean usbPrinter) {
		this.usbPrinter = usbPrinter;
	}

	public String getErrTitle() {
		return errTitle;
	}

	public void setErrTitle(String errTitle) {
		this.errTitle = errTitle;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(String baudRate) {
		this.baudRate = baudRate;
	}

	/**
	 * Prints the ticket to the console first, then dispatches the job; the console step is skipped
	 * for a null ticket.
	 */
	public void execute() {
		System.out.println("-------------------------------------------");
		if(getTicket2()!=null) {
			printConsole(getTicket2().bytes);
		}
		System.out.println("-------------------------------------------");
		Printer.print(this);
	}
	
	/**
	 * Keeps only the low eight bits of each value, so 200 becomes the byte -56 (0xC8), the same
	 * bits the printer paths send. The text is decoded with the platform default charset, so it
	 * only approximates what the printer shows.
	 */
	public void printConsole(List<Integer> bytes) {
	    byte[] mesBytes = new byte[bytes.size()];
	    int j = 0;
	    for (Integer b:bytes) { mesBytes[j++] = b.byteValue(); }
	    System.out.println(new String(mesBytes));
		 }

	public String getIdentifiantTicket() {
		return identifiantTicket;
	}

	public void setIdentifiantTicket(String identifiantTicket) {
		this.identifiantTicket = identifiantTicket;
	}
}
