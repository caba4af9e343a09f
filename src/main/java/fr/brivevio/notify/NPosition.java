package fr.brivevio.notify;

/**
 * Where a NotifyWindow sits on the screen. TOP_CENTER_FULL spans the whole screen width.
 */
public enum NPosition {
    TOP_CENTER_FULL,
    CENTER,
    BOTTOM_LEFT
}
