/*
 * Turns an order line or item into kitchen label PDFs, with one call to GenPDF.generateLabelPdf
 * for each unit of quantity. Each label carries the current time, the localized paid status, an
 * optional bipper tag and a cut flag that is set only on the last copy. The five entry points
 * differ in where the options text comes from, whether a label counter is printed, and whether the
 * line comment is passed. The status text comes from Utils.getIntString, which returns an empty
 * string until Utils.loadLanguages has run; only the two LineOrder overloads without V5 call it
 * themselves. A failure on one label is logged and the loop goes on to the next copy.
 */
package fr.brivevio.kitchen.utils;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.sentry.LogToFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrinterUtils {

    /**
     * Shared formatter for the label timestamp: two-digit day, month and four-digit year, then
     * 24-hour hours and minutes, separated by " - ".
     */
    public static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");


    /**
     * Prints one label per unit of quantity, numbered from the line's own position against the
     * size total. With getNumLine 3, quantity 2 and size 5 the labels read "3/5" and then "4/5".
     */
    public void printLabelKitchen(LineOrder line, int size, int val_bipper, String typeOrder, String num_order) throws IOException, FileNotFoundException {
        // "&&&&&&&&&&&&&&&&&&&&&&&&&&&& IMPRESSION ETIQUETTE &&&&&&&&&&&&&&&&&&&&&&&&&&&&
        Utils.loadLanguages();
        String status = Utils.getIntString("Text.status.order.paid");

        int numProducts = size;
        System.out.println("+++++++++++++++ numProducts : "+numProducts);
        int j = line.getNumLine();
        GenPDF genPDF = new GenPDF();
        for (int z = 0; z < line.getQuantity(); z++) {
            String numLabel = (j) + "/" + (numProducts);
            String ingredientNames =line.getTextSupplements();
            System.out.println("+++++++++++++++ ingredientNames : "+ingredientNames);
            String date = (dateFormatterFull.format(new Date()));
            String productItems ="";
            // Appends " + name" for each item after the supplements text, so supplements "Cheese"
            // with items Fries and Cola give "Cheese + Fries + Cola".
            for (Item item : line.getItemCollection()){
                productItems += " + "+ item.getName();
            }
            String options =ingredientNames+productItems;
            String bipper = "";
            // A bipper value of 0 means none and leaves the tag empty; 7 gives "BIP 7".
            if(val_bipper != 0){
                bipper ="BIP "+val_bipper;
            }
            try {
                boolean doCut =false;
                // Only the last copy sets doCut, so a quantity of 3 yields the flags false, false,
                // true. A quantity of 0 prints nothing at all.
                if (z == (line.getQuantity() - 1)){
                    doCut = true;
                }
                String dateAndBipperOrPlusTard = date;
                // The size is added after a dash only when it is non-null and non-empty, giving
                // for example "Burger - XL"; otherwise the bare name is used.
                String name_product = line.getName() + ((line.getSizeProduct() != null && !line.getSizeProduct().isEmpty())?(" - "+line.getSizeProduct()):"") ;
                System.out.println("++++++++++++ line.getComment(): "+line.getComment());
                genPDF.generateLabelPdf(num_order,name_product, numLabel ,
                typeOrder, options, dateAndBipperOrPlusTard,
                        status,doCut,bipper, line.getComment());
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
            // j advances even after a failed label, so the numbering stays in step with the copy
            // index.
            j++;
        }
    }
    /**
     * Same label loop for a line, but the options are the ingredients text alone and the label
     * counter is left empty.
     */
    public void printLabelKitchen(LineOrder line, int val_bipper, String typeOrder, String num_order) throws  IOException, FileNotFoundException {
        // "&&&&&&&&&&&&&&&&&&&&&&&&&&&& IMPRESSION ETIQUETTE &&&&&&&&&&&&&&&&&&&&&&&&&&&&
        Utils.loadLanguages();
        String status = Utils.getIntString("Text.status.order.paid");

        GenPDF genPDF = new GenPDF();
        for (int z = 0; z < line.getQuantity(); z++) {
            String ingredientNames =line.getTextIngredients();
            System.out.println("+++++++++++++++ ingredientNames : "+ingredientNames);
            String date = (dateFormatterFull.format(new Date()));
            String options =ingredientNames;
            String bipper = "";
            if(val_bipper != 0){
                bipper ="BIP "+val_bipper;
            }
            try {
                boolean doCut = false;
                if (z == (line.getQuantity() - 1)){
                    doCut = true;
                }
                String dateAndBipperOrPlusTard = date;
                genPDF.generateLabelPdf(num_order,line.getName(), "" ,
                        typeOrder, options, dateAndBipperOrPlusTard,
                        status, doCut, bipper, line.getComment());
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(),ex);
            }
        }
    }

    /**
     * Item variant with no counter. It does not call loadLanguages, so the status is empty unless
     * resources were loaded earlier, and it passes null for the comment.
     */
    public void printLabelKitchen(Item item, int val_bipper, String typeOrder, String num_order) throws IOException, FileNotFoundException {
        // "&&&&&&&&&&&&&&&&&&&&&&&&&&&& IMPRESSION ETIQUETTE &&&&&&&&&&&&&&&&&&&&&&&&&&&&
        String status = Utils.getIntString("Text.status.order.paid");

        GenPDF genPDF = new GenPDF();
        for (int z = 0; z < item.getQuantity(); z++) {
            String ingredientNames =item.getTextIngredients();
            System.out.println("+++++++++++++++ ingredientNames : "+ingredientNames);
            String date = (dateFormatterFull.format(new Date()));
            String options =ingredientNames;
            String bipper = "";
            if(val_bipper != 0){
                bipper ="BIP "+val_bipper;
            }
            try {
                boolean doCut =false;
                if (z == (item.getQuantity() - 1)){
                    doCut = true;
                }
                String dateAndBipperOrPlusTard = date;
                System.out.println("++++++ num_order : "+num_order);
                System.out.println("+++++++ typeOrder : "+typeOrder);

                genPDF.generateLabelPdf(num_order,item.getName(), "" ,
                        typeOrder, options, dateAndBipperOrPlusTard,
                        status, doCut, bipper, null);

            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
        }
    }

    public void printLabelKitchenV5(Item item, int val_bipper, String typeOrder, String num_order,int numProducts,int start) throws IOException, FileNotFoundException {
        // "&&&&&&&&&&&&&&&&&&&&&&&&&&&& IMPRESSION ETIQUETTE &&&&&&&&&&&&&&&&&&&&&&&&&&&&
        String status = Utils.getIntString("Text.status.order.paid");
        GenPDF genPDF = new GenPDF();
        for (int z = 0; z < item.getQuantity(); z++) {
            // Copy z gets start+z+1 out of numProducts, so numbering resumes after start: start 2,
            // quantity 3 and total 6 print "3/6", "4/6" and "5/6".
            String numLabel = (start+z+1)+"/"+(numProducts);
            String ingredientNames =item.getTextIngredients();
            System.out.println("+++++++++++++++ ingredientNames : "+ingredientNames);
            String date = (dateFormatterFull.format(new Date()));
            String options =ingredientNames;
            String bipper = "";
            if(val_bipper != 0){
                bipper ="BIP "+val_bipper;
            }
            try {
                boolean doCut =false;
                if (z == (item.getQuantity() - 1)){
                    doCut = true;
                }
                String dateAndBipperOrPlusTard = date;
                System.out.println("++++++ num_order : "+num_order);
                System.out.println("+++++++ typeOrder : "+typeOrder);

                genPDF.generateLabelPdf(num_order,item.getName(), numLabel,
                        typeOrder, options, dateAndBipperOrPlusTard,
                        status, doCut, bipper, null);

            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(), ex);
            }
        }
    }


    /**
     * Line variant that combines the start+z+1 / numProducts counter of the Item V5 overload with
     * the supplements-plus-items options and the sized name of the first overload. Like the Item
     * forms, it does not load languages itself.
     */
    public void printLabelKitchenV5(LineOrder line, int val_bipper, String typeOrder, String num_order,int numProducts,int start) throws  IOException, FileNotFoundException {
        // "&&&&&&&&&&&&&&&&&&&&&&&&&&&& IMPRESSION ETIQUETTE &&&&&&&&&&&&&&&&&&&&&&&&&&&&
        String status = Utils.getIntString("Text.status.order.paid");

        GenPDF genPDF = new GenPDF();
        for (int z = 0; z < line.getQuantity(); z++) {
            String numLabel = (start+z+1)+"/"+(numProducts);
            String ingredientNames =line.getTextSupplements();
            System.out.println("+++++++++++++++ ingredientNames : "+ingredientNames);
            String date = (dateFormatterFull.format(new Date()));
            String productItems ="";
            for (Item item : line.getItemCollection()){
                productItems += " + "+ item.getName();
            }
            String options =ingredientNames+productItems;
            String bipper = "";
            if(val_bipper != 0){
                bipper ="BIP "+val_bipper;
            }
            try {
                boolean doCut = false;
                if (z == (line.getQuantity() - 1)){
                    doCut = true;
                }
                String dateAndBipperOrPlusTard = date;
                String name_product = line.getName() + ((line.getSizeProduct() != null && !line.getSizeProduct().isEmpty())?(" - "+line.getSizeProduct()):"") ;
                System.out.println("++++++++++++ line.getComment(): "+line.getComment());

                genPDF.generateLabelPdf(num_order,name_product, numLabel,
                        typeOrder, options, dateAndBipperOrPlusTard,
                        status, doCut, bipper, line.getComment());
            } catch (Exception ex) {
                LogToFile.log("severe", ex.getMessage(),ex);
            }
        }
    }



}
