/*
 * Holds process-wide NumberFormat instances for integers, decimals and currency amounts. The
 * setter methods replace these shared formatters, so every later format call anywhere uses the new
 * pattern. fixDecimals rounds to six decimals before formatting to hide double noise.
 * setCurrencyPattern also records a currency symbol for getCurrency, which returns null until that
 * setter has run once.
 */
package fr.brivevio.kitchen.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class Formats {

    private static NumberFormat m_integerformat = NumberFormat.getIntegerInstance();
    private static NumberFormat m_doubleformat = NumberFormat.getNumberInstance();
    private static NumberFormat m_currencyformat = NumberFormat.getCurrencyInstance();
    private static NumberFormat m_currencyformat_ar = NumberFormat.getCurrencyInstance(Locale.forLanguageTag("ar"));
    private static NumberFormat m_doubleformat_ar = NumberFormat.getNumberInstance(Locale.forLanguageTag("ar"));
    private static String valCurrency;

    
    // Cette fonction formate une valeur d'un type.
    public static String formatValueInt(Object value) {
        // value must be a Number, or a ClassCastException results. longValue drops any fraction,
        // so 3.9 is formatted as 3.
        return m_integerformat.format(((Number) value).longValue());
    }

    public static String formatValueDouble(Object value) {
        return m_doubleformat.format(fixDecimals((Number) value));
    }

    public static String formatValueCurrency(double value) {
        return m_currencyformat.format(fixDecimals(value));
    }
            
    
    
    // Cette fonction realiza el redondeo de los numeros desimales
    // Se usa para corregir los errores de redondeo del double
    public static double fixDecimals(Number value) {
        // Example: 0.1 + 0.2 gives 0.30000000000000004; times 1e6 that rounds to 300000, and
        // dividing gives 0.3. rint sends exact ties to the even neighbour.
        return Math.rint(value.doubleValue() * 1000000.0) / 1000000.0;
    }
    
    // Funcion para poner los patrones para los valores introducidos localmente.
    public static void setIntegerPattern(String pattern) {
        // A null or empty pattern restores the plain integer format of Utils.getLocal() rather
        // than keeping the previous pattern.
        if (pattern == null || pattern.equals("")) {
            m_integerformat = NumberFormat.getIntegerInstance(Utils.getLocal());
        } else {
            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Utils.getLocal());
            m_integerformat = new DecimalFormat(pattern, decimalFormatSymbols);
        }
    }

    public static void setCurrencyPattern(String pattern) {
        String[] tabCurrency;
        if (pattern == null || pattern.equals("")) {
            // The text after the first space becomes the symbol. "#0.00 €" splits into "#0.00" and
            // "€". A pattern with no space falls back to "€" below, and only the second token is
            // kept when there are more.
            pattern = "#0.00 €";
        }
        tabCurrency = pattern.split(" ");        
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Utils.getLocal());
        // The full pattern, symbol included, goes to DecimalFormat, which prints the plain symbol
        // characters as a literal suffix.
        m_currencyformat = new DecimalFormat(pattern, decimalFormatSymbols);
        if(tabCurrency.length> 1) {
            valCurrency = tabCurrency[1];
        } else {
            valCurrency = "€";
        }
    }

    public static String getCurrency() {
        return  valCurrency;
    }
}
