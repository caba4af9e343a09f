/*
 * Carries a zero-based page index, which the orders controller passes to changePage.
 */
package fr.brivevio.kitchen.components.AlternateView;

public class ChangePageEvent {
    public final int page;

    public ChangePageEvent(int page) {
        this.page = page;
    }
}
