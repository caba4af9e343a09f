/*
 * Immutable event holding a page index and whether the previous button caused the change.
 */
package fr.brivevio.kitchen.components.v5;

public class ChangePageEvent {

    public final int page;
    public final boolean isPrev;

    public ChangePageEvent(int page, boolean isPrev) {
        this.page = page;
        this.isPrev = isPrev;
    }
}
