/*
 * Immutable message holding a page count, set once at construction.
 */
package fr.brivevio.kitchen.components.v5;

public class TopBarUpdateEvent {
    public final int numPages;

    public TopBarUpdateEvent(int numPages) {
        this.numPages = numPages;
    }
}
