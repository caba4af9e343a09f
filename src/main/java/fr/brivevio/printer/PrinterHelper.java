/*
 * Builds a kitchen recap ticket for an order as a Ticket2 of text and print settings, then sends
 * it to the configured printer. printRecap sets the shared widths from the printer and writes a
 * header, then each order line with its excluded ingredients, supplements, items and note, then
 * the order comment, a footer, the print date and a cut, and hands the ticket to printTicket.
 * addNameProduit, appendSupplemntKitchen and addNote pad each line to TICKET_WIDTH, counting two
 * columns per character at double width. The static width fields are shared by every instance, so
 * formatMax and appendLine depend on an earlier printRecap.
 */
package fr.brivevio.printer;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.AppConfig;
import fr.brivevio.kitchen.utils.Formats;
import fr.brivevio.kitchen.utils.Utils;
import fr.brivevio.notify.NPosition;
import fr.brivevio.notify.NotifyType;
import fr.brivevio.notify.NotifyWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class PrinterHelper {

    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Static and shared by all instances; every call to init overwrites them with the width of the
     * current Utils.printer.
     */
    public static String LINE_OF_DASHES;
    public static String LINE_OF_STARS;
    /**
     * Set only by printRecap; before that it keeps Java's default of 0, so appendLine pads nothing
     * and formatMax cuts messages to an empty string.
     */
    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;
    private PrinterInfo printer;

    public static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");


    public PrinterHelper() {
        init();
    }


    /**
     * Reads the printer from Utils.printer, so a PrinterHelper prints to whichever printer was set
     * there when it was built.
     */
    public void init() {

        printer = Utils.printer;
        // A new char array is filled with '\0', and replacing each '\0' gives a run of width
        // characters, e.g. width 48 gives 48 dashes.
        LINE_OF_DASHES = new String(new char[printer.getWidth()]).replace("\0", "-");
        LINE_OF_STARS = new String(new char[printer.getWidth()]).replace("\0", "#");
    }


    /**
     * Pads the formatted line with spaces up to TICKET_WIDTH and ends it with a newline; a longer
     * line is kept whole, not cut. Example: width 48 and a 30-character line add 18 spaces.
     */
    public static void appendLine(StringBuilder builder, String format, Object... args) {
        String line = String.format(format, args);

        builder.append(line);
        if (line.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - line.length();
            for (int i = 0; i < numSpace; i++) {
                builder.append(' ');
            }
        }
        builder.append('\n');
    }

    public static void appendLine2(StringBuilder builder, String format, Object... args) {
        String line = String.format(format, args);
        builder.append(line);
        if (line.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - line.length();
            for (int i = 0; i < numSpace; i++) {
                builder.append(' ');
            }
        }
        builder.append('\n');
    }


    public static String formatMax(String message) {
        // Cuts to the first AVAILABLE_WIDTH characters; shorter messages come back unchanged.
        return ((message.length() > AVAILABLE_WIDTH) ? message.substring(0, AVAILABLE_WIDTH) : message);
    }

    public static String formatMax(String message, int MAX_WIDTH) {
        return ((message.length() > MAX_WIDTH) ? message.substring(0, MAX_WIDTH) : message);
    }

    /**
     * The printer type picks which of the three boolean flags passed to ActionPrint is true: USB
     * the first, Serial the second, Réseau the third. A non-null type matching none of these
     * prints nothing and shows no message.
     */
    public static void printTicket(PrinterInfo printer, Ticket2 ticket2, String errTitle, String errMsg) {

        if (printer.getType() != null) {
            switch (printer.getType()) {
                case "USB":
                    new ActionPrint(printer, ticket2, true, false, false, errTitle, errMsg).execute();
                    break;
                case "Réseau":
                    new ActionPrint(printer, ticket2, false, false, true, errTitle, errMsg).execute();
                    break;
                case "Serial":
                    new ActionPrint(printer, ticket2, false, true, false, errTitle, errMsg).execute();
                    break;
            }


        } else {
            // With no printer type, nothing is printed and errMsg is shown as a centered error
            // notification.
            new NotifyWindow(NotifyType.ERROR_NOTIFICATION, errMsg, 1500, NPosition.CENTER);

        }

    }

    public void printConsole(List<Integer> bytes) {

        byte[] mesBytes = new byte[bytes.size()];
        int j = 0;
        for (Integer b : bytes) mesBytes[j++] = b.byteValue();

    }


    /**
     * The width is read again for each recap, so a change of printer width takes effect on the
     * next ticket.
     */
    public void printRecap(OrderInfo order, AppConfig appConfig) {

        System.out.println("print recap");
        TICKET_WIDTH = printer.getWidth();
        AVAILABLE_WIDTH = TICKET_WIDTH;


        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);
        ticket.blankLine(1);

        headerRecap(ticket, order, appConfig);

        String orderNum = order.getNumOrder(appConfig.isAddHourToNumberOrder());
        int index = 0;
        // Each line order prints as: its name in reversed bold, then its excluded ingredients not
        // tied to an item, then its own supplements, then each item with that item's exclusions
        // and supplements, then its comment.
        for (LineOrder product : order.getLineOrderCollection()) {

            ticket.setTextSize(1, 2);
            ticket.setReversedText(true);
            ticket.setBoldText(true);

            addNameProduit(ticket, product, appConfig);
            ticket.setReversedText(false);
            ticket.setBoldText(false);
            ticket.blankLine(1);

            for (Supplement ingredient : product.getExcludedIngredients()) {
                // Exclusions that carry an item id are printed under their item further down, not
                // here.
                if (ingredient.getIdItem() == null) {
                    String str = formatMax("#### " + Utils.getIntString("Text.label.Sans.Ingredient") + " " + ingredient.printName(true) + " ####");
                    ticket.addNewLine(1, str);
                }

            }
            for (Supplement supplement : product.getSupplementCollection()) {
                // Ingredient supplements are skipped, and a supplement with an item id belongs to
                // that item, so only plain product-level supplements print here.
                if (!supplement.getIsIngredient() && supplement.getIdItem() == null) {
                    appendSupplemntKitchen(supplement, ticket, true);
                }
            }

            for (Item item : product.getItemCollection()) {
                String str = formatMax("  " + item.getName());

                ticket.addNewLine(0, str);
                for (Supplement ingredient : item.getExcludedIngredients()) {
                    str = formatMax("#### " + Utils.getIntString("Text.label.Sans.Ingredient") + " " + ingredient.printName(true) + " ####");
                    ticket.addNewLine(1, str);
                }
                // A supplement is linked to an item by comparing ids with Objects.equals, so two
                // null ids count as a match.
                for (Supplement supplement : product.getSupplementCollection()) {
                    if (!supplement.getIsIngredient()
                            && supplement.getIdItem() != null
                            && Objects.equals(item.getId(), supplement.getIdItem().getId())) {
                        appendSupplemntKitchen(supplement, ticket, true);

                    }
                }

            }

            if (product.getComment() != null) {
                addNote(ticket, product.getComment());
            }


            index++;
        }

        if (order.getComment() != null && !order.getComment().isEmpty())
            addNote(ticket, Utils.getIntString("Text.label.comment") + " : " + order.getComment());


        footerRecap(ticket, order, appConfig);

        ticket.blankLine(1);
        ticket.setTextSize(1, 2);
        ticket.addNewLine(1, dateFormatterFull.format(new Date()));//date


        // The five blank lines feed the paper past the cutter before the cut.
        ticket.blankLine(5);
        ticket.cut();

        printTicket(printer, ticket,
                Utils.getIntString("Text.label.order.number") + orderNum,
                Utils.getIntString("Text.label.echec.printer"));

    }


    private void addNameProduit(Ticket2 ticket, LineOrder product, AppConfig appConfig) {


        System.out.println("++++++++++++ product.printName() detail : " + product.printName());

        String str = "";
        String multiplicity = "";

        str += formatMax(product.printName(true, false, false));

        // Quantity 1 always shows "1 X "; other quantities use the line order's own printQuantity
        // text.
        if (product.getQuantity() == 1)
            multiplicity = "1 X ";
        else
            multiplicity = product.printQuantity() + " X ";
        str = multiplicity + str;


        // wrap the product name into lines that fit the double-width text
        String[] tab_chaines = str.split(" ");
        List<String> chaines = new ArrayList<>();
        String chaine_tmp = "";

        // Each character takes two columns at the 2x2 text size set below, so every length is
        // doubled against TICKET_WIDTH.
        int width_chaine = 2;

        for (String chaine : tab_chaines) {

            // A word is added while the line plus the word and a space, doubled, still fits.
            // Example: width 48, current "1 X PIZZA " (10) and word "MARGHERITA" (10) give (10 +
            // 10 + 1) * 2 = 42 <= 48, so the word joins the line.
            if ((chaine_tmp.length() + chaine.length() + 1) * width_chaine <= TICKET_WIDTH)
                chaine_tmp += chaine + " ";
            else {
                String string_to_add = chaine_tmp;
                // Drops the trailing space added after the last word of the line before storing
                // it.
                string_to_add = string_to_add.substring(0, string_to_add.length() - 1);
                chaines.add(string_to_add);
                chaine_tmp = chaine + " ";
            }
        }

        String string_to_add = chaine_tmp;
        string_to_add = string_to_add.substring(0, string_to_add.length() - 1);
        chaines.add(string_to_add);

        for (String chaine : chaines) {
            ticket.setTextSize(2, 2);
            int size_chaine = chaine.length() * width_chaine;
            // The padding is counted in double-width spaces. Example: "1 X PIZZA" is 9 chars, so
            // 18 columns, and (48 - 18) / 2 = 15 spaces fill the line.
            int numSpace = (TICKET_WIDTH - size_chaine) / width_chaine;
            ticket.append(chaine);
            for (int i = 0; i < numSpace; i++) {
                ticket.append(" ");
            }

        }

        ticket.setTextSize(1, 2);
        ticket.setReversedText(false);

        // A size is printed on its own line only when present; in both cases two blank lines
        // separate the name from what follows.
        if (product.getSizeProduct() != null && !product.getSizeProduct().isEmpty()) {
            ticket.blankLine(2);
            ticket.addNewLine(1, Utils.getIntString("Text.label.size") + " : " + product.getSizeProduct());
            ticket.blankLine(1);

        } else {
            ticket.blankLine(2);
        }
        ticket.setBoldText(false);
        ticket.setTextSize(1, 2);

    }

    /**
     * Prints one supplement line under a four-space "+ " prefix. Bold supplements are uppercased
     * at 2x2 size and, on a recap, also reversed; other supplements use a plain 1x2 line.
     */
    private void appendSupplemntKitchen(Supplement supplement, Ticket2 ticket, boolean recap) {

        String prefix = "+ ";
        String space = "";

        int max_space = 4;
        int width_by_char = 1;

        System.out.println("+++++++++++++ max_space *********** : " + max_space);


        for (int i = 0; i < max_space; i++) {
            space += " ";
        }

        prefix = space + prefix;

        int number_iteration = 1;

        String name_option = printQuantity(supplement.getQuantity()) + " " + supplement.printName(true);

        // number_iteration is 1, so the loop body runs once.
        for (int i = 0; i < number_iteration; i++) {

            String str = formatMax(name_option);
            str += loadWeightOption(supplement);


            if (supplement.getBold()) {
                ticket.align(ALIGN_LEFT, prefix);

                ticket.setBoldText(true);
                width_by_char = 2;

                ticket.setTextSize(2, 2);
                if (recap) ticket.setReversedText(true);
                ticket.align(ALIGN_LEFT, str.toUpperCase());
                if (recap) ticket.setReversedText(false);
                ticket.setBoldText(false);
                ticket.setTextSize(1, 1);

                // The guard compares undoubled lengths, but the padding counts the name at two
                // columns per character. Example: width 48, a 10-char name and the 6-char prefix
                // give 48 - 20 - 6 = 22 spaces, and a negative count adds none.
                if ((str.length() + prefix.length()) < TICKET_WIDTH) {
                    int numSpace = TICKET_WIDTH - (str.length() * width_by_char) - prefix.length();
                    for (int h = 0; h < numSpace; h++) {
                        ticket.append(" ");
                    }
                }
            } else {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(prefix + str);
            }
        }

    }

    /**
     * Only "light" and "heavy" add a suffix; "none", "normal", null and any other value give an
     * empty string.
     */
    private String loadWeightOption(Supplement supplement) {
        String textWeight = "";
        if (supplement.getWeight() != null) {
            switch (supplement.getWeight()) {
                case "light":
                    textWeight += " == Leger ==";
                    break;
                case "heavy":
                    textWeight += " == Beaucoup  ==";
                    break;
                case "none":
                    break;
                case "normal":
                    break;
            }

        }

        return textWeight;
    }


    /**
     * Wraps a note on spaces into lines of at most TICKET_WIDTH characters, padding each line with
     * spaces and ending it with a blank line.
     */
    private void addNote(Ticket2 ticket, String note) {

        System.out.println("++++++++++ note : " + note);

        String[] tabNote = note.split(" ");
        String stringNote = "";
        int checkBloc = 0;
        String str = "";

        for (int i = 0; i < tabNote.length; i++) {
            // stringNote starts empty, so the first line begins with a space: words "NO" and
            // "SALT" build " NO SALT".
            String check = stringNote + " " + tabNote[i];
            if (check.length() <= TICKET_WIDTH) {
                stringNote += " " + tabNote[i];
                checkBloc = 0;

            } else {
                // When the next word does not fit, the current line is flushed and that word
                // starts a new line with no leading space.
                str = formatMax(stringNote);
                ticket.align(ALIGN_LEFT, str);
                if ((str.length()) < TICKET_WIDTH) {
                    int numSpace = TICKET_WIDTH - str.length();
                    for (int h = 0; h < numSpace; h++) {
                        ticket.append(" ");
                    }
                }
                ticket.blankLine(1);
                stringNote = tabNote[i];
                checkBloc = 1;
            }
        }

        // The last line is flushed when it is not empty or when the final word did not start a new
        // line.
        if (checkBloc == 0 || !stringNote.isEmpty()) {

            str = formatMax(stringNote);
            ticket.align(ALIGN_LEFT, str);
            if ((str.length()) < TICKET_WIDTH) {
                int numSpace = TICKET_WIDTH - str.length();
                for (int h = 0; h < numSpace; h++) {
                    ticket.append(" ");
                }
            }
            ticket.blankLine(1);
        }

    }

    /**
     * Quantity 1 gives an empty text, so a single supplement shows only its name; whole values
     * such as 2.0 use the integer format and others such as 1.5 the decimal format.
     */
    public String printQuantity(double multiply) {
        if (multiply == 1)
            return "";
        else if (multiply == Math.round(multiply)) {
            return Formats.formatValueInt(multiply);
        } else {
            return Formats.formatValueDouble(multiply);
        }
    }


    /**
     * Matching ignores case. Unknown types come back uppercased. A null type gives an empty text.
     */
    public String setOrder_Type(String typeOrder) {
        String type = null;
        if (typeOrder == null) return "";
        switch (typeOrder.toUpperCase()) {
            case "SUR PLACE":
                type = Utils.getIntString("Text.at.spot");
                break;
            case "A EMPORTER":
                type = Utils.getIntString("Text.take_away");
                break;
            case "EN LIVRAISON":
                type = Utils.getIntString("Text.delivery");
                break;
            default:
                type = typeOrder.toUpperCase();
                break;
        }
        return type;
    }

    /**
     * When isPrintInfosOrderInFooter is true, this prints only the recap number at 4x4, and the
     * order type, payment status, customer, pager and total go to footerRecap.
     */
    private void headerRecap(Ticket2 ticket, OrderInfo order, AppConfig appConfig) {

        if (!appConfig.isPrintInfosOrderInFooter()) {

            ticket.setTextSize(2, 2);
            ticket.setReversedText(true);
            ticket.addNewLine(1, " " + setOrder_Type(order.getType()) + " ");
            ticket.setReversedText(false);

        }

        ticket.setTextSize(1, 1);
        ticket.blankLine(1);
        ticket.setTextSize(4, 4);

        String orderNum = order.getNumOrder(appConfig.isAddHourToNumberOrder());
        ticket.addNewLine(1, Utils.getIntString("Text.label.recap") + " " + orderNum);

        ticket.setTextSize(1, 1);
        ticket.blankLine(1);

        if (!appConfig.isPrintInfosOrderInFooter()) {

            ticket.setTextSize(2, 2);
            // Platform orders always show as paid, but the status is reversed whenever the order
            // is unpaid, platform or not.
            String status_order = (!order.isPaid() && !order.isPlatform_order()) ? Utils.getIntString("Text.order.not.paid") : Utils.getIntString("Text.status.order.paid");
            if (!order.isPaid()) ticket.setReversedText(true);
            ticket.addNewLine(1, status_order);
            ticket.setReversedText(false);
            ticket.blankLine(1);

            ticket.setReversedText(true);
            ticket.setTextSize(2, 2);
            if (order.getName_customer() != null && !order.getName_customer().isEmpty())
                ticket.addNewLine(1, " Client : " + order.getName_customer() + " ");

            if (order.getPhone_customer() != null && !order.getPhone_customer().isEmpty())
                ticket.addNewLine(1, " Tél : " + order.getPhone_customer() + " ");

            ticket.setReversedText(false);

            ticket.setTextSize(1, 2);

            // A non-zero bipper number wins over the easel number; 0 means none is set.
            if (order.getBipper() != 0) {
                String str = "BIPPER " + order.getBipper();
                ticket.addNewLine(1, str);
                ticket.setTextSize(1, 1);
                ticket.blankLine(1);
            } else if (order.getEasel_number() != 0) {
                String str = "Chevalet " + order.getEasel_number();
                ticket.addNewLine(1, str);
                ticket.setTextSize(1, 1);
                ticket.blankLine(1);

            }

            if (appConfig.getPrintTotalTtcOnTicketRecap()) {

                Double orderTotal = order.getTotalTTC();
                // The total is printed only when the config asks for it and the total is neither
                // null nor zero.
                if (orderTotal != null && orderTotal != 0) {
                    String strTotal = Formats.formatValueCurrency(orderTotal);
                    ticket.setTextSize(1, 2);
                    ticket.addNewLine(1, strTotal);
                    ticket.setTextSize(1, 1);
                    ticket.blankLine(1);
                }
            }
        }
        ticket.blankLine(2);
    }

    /**
     * Prints the same order details as headerRecap, but only when the config places them in the
     * footer; here the pager label reads "Bipper" instead of "BIPPER".
     */
    private void footerRecap(Ticket2 ticket, OrderInfo order, AppConfig appConfig) {

        if (appConfig.isPrintInfosOrderInFooter()) {

            ticket.setTextSize(2, 2);
            ticket.setReversedText(true);
            ticket.addNewLine(1, " " + setOrder_Type(order.getType()) + " ");
            ticket.setReversedText(false);

            ticket.setTextSize(1, 1);
            ticket.blankLine(1);

            ticket.setTextSize(2, 2);
            String status_order = (!order.isPaid() && !order.isPlatform_order()) ? Utils.getIntString("Text.order.not.paid") : Utils.getIntString("Text.status.order.paid");
            if (!order.isPaid()) ticket.setReversedText(true);
            ticket.addNewLine(1, status_order);
            ticket.setReversedText(false);
            ticket.blankLine(1);

            ticket.setReversedText(true);
            ticket.setTextSize(2, 2);
            if (order.getName_customer() != null && !order.getName_customer().isEmpty())
                ticket.addNewLine(1, " Client : " + order.getName_customer() + " ");

            if (order.getPhone_customer() != null && !order.getPhone_customer().isEmpty())
                ticket.addNewLine(1, " Tél : " + order.getPhone_customer() + " ");

            ticket.setReversedText(false);

            ticket.setTextSize(1, 2);
            if (order.getBipper() != 0) {
                String str = "Bipper " + order.getBipper();
                ticket.addNewLine(1, str);
                ticket.setTextSize(1, 1);
                ticket.blankLine(1);
            } else if (order.getEasel_number() != 0) {
                String str = "Chevalet " + order.getEasel_number();
                ticket.addNewLine(1, str);
                ticket.setTextSize(1, 1);
                ticket.blankLine(1);

            }

            if (appConfig.getPrintTotalTtcOnTicketRecap()) {

                Double orderTotal = order.getTotalTTC();
                if (orderTotal != null && orderTotal != 0) {
                    String strTotal = Formats.formatValueCurrency(orderTotal);
                    ticket.setTextSize(1, 2);
                    ticket.addNewLine(1, strTotal);
                    ticket.setTextSize(1, 1);
                    ticket.blankLine(1);
                }
            }
            ticket.blankLine(2);
        }

    }
}
