/*
 * Immutable event naming a tab with an optional date; the one-argument constructor leaves the date
 * null.
 */
package fr.brivevio.kitchen.components.v5;

import java.time.LocalDate;

public class ChangeTabEvent {

    public final String tab;
    public final LocalDate date;

    public ChangeTabEvent(String tab) {

        this.tab = tab;
        this.date = null;
    }

    public ChangeTabEvent(String tab, LocalDate date) {

        this.tab = tab;
        this.date = date;
    }
}
