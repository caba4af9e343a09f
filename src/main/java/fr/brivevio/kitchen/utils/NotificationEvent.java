package fr.brivevio.kitchen.utils;

/**
 * EventBus payload naming what happened, e.g. "event_no_retry".
 */
public class NotificationEvent {

    private final String event;

    public NotificationEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
