/*
 * Shows a borderless, always-on-top coloured notice with the message text, placed by NPosition
 * within the usable screen area, and disposes of it when a one-shot Swing timer fires. The
 * constructors only queue show on the Swing event thread and return at once, so all window work
 * happens on that thread.
 */
package fr.brivevio.notify;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A notice that shows itself on creation and closes after the given time in milliseconds. It is
 * built on the Swing thread, so it can be created from any thread.
 */
public class NotifyWindow {

    /**
     * Size of the CENTER and BOTTOM_LEFT notices; TOP_CENTER_FULL uses only HEIGHT.
     */
    private static final int WIDTH = 360;
    private static final int HEIGHT = 80;

    public NotifyWindow(NotifyType type, String message, int time, NPosition position) {
        this(null, type, message, time, position);
    }

    public NotifyWindow(JFrame owner, NotifyType type, String message, int time, NPosition position) {
        SwingUtilities.invokeLater(() -> show(owner, type, message, time, position));
    }

    private static void show(JFrame owner, NotifyType type, String message, int time, NPosition position) {
        JWindow window = new JWindow(owner);
        // The label renders HTML, so &, < and > are escaped first and newlines become <br>. & goes
        // first, or the other entities would be escaped twice. A null message shows an empty
        // notice.
        String text = message == null ? "" : message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        JLabel label = new JLabel("<html><div style='text-align:center'>" + text + "</div></html>", SwingConstants.CENTER);
        label.setOpaque(true);
        label.setBackground(type.getColor());
        label.setForeground(Color.WHITE);
        window.getContentPane().add(label);

        // Maximum window bounds leave out taskbars, so every position is taken from the usable
        // area's origin.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        switch (position) {
            case TOP_CENTER_FULL:
                window.setBounds(screen.x, screen.y, screen.width, HEIGHT);
                break;
            case BOTTOM_LEFT:
                window.setBounds(screen.x, screen.y + screen.height - HEIGHT, WIDTH, HEIGHT);
                break;
            case CENTER:
            default:
                // Centred: on a 1920x1040 area at 0,0 the notice sits at x 780, y 480.
                window.setBounds(screen.x + (screen.width - WIDTH) / 2, screen.y + (screen.height - HEIGHT) / 2, WIDTH, HEIGHT);
                break;
        }
        window.setAlwaysOnTop(true);
        window.setVisible(true);

        // time is the delay in milliseconds, and setRepeats(false) makes dispose run just once.
        Timer timer = new Timer(time, e -> window.dispose());
        timer.setRepeats(false);
        timer.start();
    }
}
