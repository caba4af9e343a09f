/*
 * Carries a tab name. The orders controller matches only "History".
 */
package fr.brivevio.kitchen.components.AlternateView;

public class ChangeTabEvent {
    public final String tab;

    public ChangeTabEvent(String tab) {
        this.tab = tab;
    }
}
