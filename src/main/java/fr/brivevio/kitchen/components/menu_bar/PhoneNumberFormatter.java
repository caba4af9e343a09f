package fr.brivevio.kitchen.components.menu_bar;

public class PhoneNumberFormatter {

    /**
     * A ten-digit number (spaces, dots and dashes ignored) is shown in pairs: "0612345678" gives
     * "06 12 34 56 78". Any other number is returned as it is.
     */
    public static String formatPhoneNumber(String phone) {
        String digits = phone.replaceAll("[\\s.\\-]", "");
        if (!digits.matches("\\d{10}")) {
            return phone;
        }
        return digits.replaceAll("(\\d{2})(?!$)", "$1 ");
    }
}
