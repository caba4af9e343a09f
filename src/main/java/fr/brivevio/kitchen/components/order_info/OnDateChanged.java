/*
 * Callback that receives the newly chosen date.
 */
package fr.brivevio.kitchen.components.order_info;

import java.time.LocalDate;

public interface OnDateChanged {
    void onDateChanged(LocalDate newDate);
}
