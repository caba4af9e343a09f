/*
 * Carries the order whose delivery date the time panel uses to compute a validation time.
 */
package fr.brivevio.kitchen.components.AlternateView;

import fr.brivevio.kitchen.entities.OrderInfo;

public class ShowRightBarTimeEvent {

    public OrderInfo order;

    public ShowRightBarTimeEvent(OrderInfo order){
        this.order = order;
    }
}
