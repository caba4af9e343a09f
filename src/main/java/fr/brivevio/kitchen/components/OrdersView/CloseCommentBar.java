package fr.brivevio.kitchen.components.OrdersView;

/**
 * Close comment bar event (dummy actually)
 */
public class CloseCommentBar {
    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public CloseCommentBar() {}
}
