package fr.brivevio.kitchen.utils;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class ReportUtils {

    /**
     * The installed print service with this name (case ignored), or null.
     */
    public static PrintService getPrintService(String printerName) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equalsIgnoreCase(printerName)) {
                return service;
            }
        }
        return null;
    }
}
