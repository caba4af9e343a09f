/*
 * Carries the page count that TopBarController uses to set the pager state.
 */
package fr.brivevio.kitchen.components.AlternateView;

public class TopBarUpdateEvent {
    public final int numPages;

    public TopBarUpdateEvent(int numPages) {
        this.numPages = numPages;
    }
}
