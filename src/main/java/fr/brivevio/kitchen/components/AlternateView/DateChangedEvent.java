/*
 * Immutable event carrying a single LocalDate, set in the constructor.
 */
package fr.brivevio.kitchen.components.AlternateView;

import java.time.LocalDate;

public class DateChangedEvent {
    public final LocalDate date;

    public DateChangedEvent(LocalDate date) {
        this.date = date;
    }
}
