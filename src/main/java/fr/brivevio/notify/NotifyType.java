package fr.brivevio.notify;

import java.awt.Color;

/**
 * Kind of notice, with its background color (same as NotifyPopUp.ERROR_NOTIFICATION).
 */
public enum NotifyType {
    ERROR_NOTIFICATION(new Color(0xc0392b));

    private final Color color;

    NotifyType(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
