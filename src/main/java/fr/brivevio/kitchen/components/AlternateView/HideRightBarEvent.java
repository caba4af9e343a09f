/*
 * Asks to hide the right bar. When fromMenuBar is true, the orders controller only clears its
 * flag.
 */
package fr.brivevio.kitchen.components.AlternateView;

public class HideRightBarEvent {
    public final boolean fromMenuBar;

    public HideRightBarEvent(boolean fromMenuBar) {
        this.fromMenuBar = fromMenuBar;
    }
}
