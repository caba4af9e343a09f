/*
 * Layout heights and one mutable screen-mode flag, shared as statics across the package; the
 * abstract class holds no instance state.
 */
package fr.brivevio.kitchen.components.v5;

public abstract class ConfigV5 {

    /* =======================
       CONFIGURATION HEADER
       ======================= */
    static final double TOP_BAR_HEIGHT = 60.0;


    static final double ORDER_ZONE_LINE_HEIGHT = 50.0;
    static final double ORDER_ZONE_LINE_SUPPLEMENT_HEIGHT = 22.0;
    static final double ORDER_ZONE_LINE_COMMENT_HEIGHT = 40.0;

    static boolean IS_OUTPUT_SCREEN;

}
