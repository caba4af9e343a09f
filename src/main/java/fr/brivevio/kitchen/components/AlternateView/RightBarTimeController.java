/*
 * Drives the RightBarTime panel from events on the shared Utils event bus, to which it registers
 * on construction. It stores the latest order count it receives. Each ShowRightBarTimeEvent
 * records how long ago the order's delivery date was, in seconds. It then averages the records
 * from the last thirty minutes and shows a fast or slow verdict against the configured fast
 * preparation time. Other events hide the panel.
 */
package fr.brivevio.kitchen.components.AlternateView;

import com.google.common.eventbus.Subscribe;

import fr.brivevio.kitchen.utils.ConfigurationManager;
import fr.brivevio.kitchen.utils.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

public class RightBarTimeController {

    private final RightBarTime rightBarTime;
    private final ImageView imgSpeed;
    private final Label lblSpeed;
    private final Label lblAverageValidationTime;
    /**
     * Loaded once in the static block and shared by every instance. Each ShowRightBarTimeEvent
     * swaps between these two images.
     */
    private final static Image imgTiger;
    private final static Image imgTurtle;

    static {
        imgTiger = new Image(RightBarTimeController.class.getResource("/images/tiger.png").toExternalForm());
        imgTurtle = new Image(RightBarTimeController.class.getResource("/images/turtle.png").toExternalForm());
    }

    /**
     * Keyed by the recording time in milliseconds, with the value in seconds. Insertion order
     * equals time order, which the pruning loop relies on. Two records in the same millisecond
     * share a key, and the later one replaces the earlier.
     */
    private final Map<Long, Long> validationTimes = new LinkedHashMap<>();
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the age past which a record is dropped from the average.
     */
    private static final long THIRTY_MINUTES_IN_MILLIS = 30 * 60 * 1000;
    private int numCurrentOrders;

    public RightBarTimeController(RightBarTime rightBarTime) {
        this.rightBarTime = rightBarTime;
        this.imgSpeed = rightBarTime.imgSpeed;
        this.lblSpeed = rightBarTime.lblSpeed;
        this.lblAverageValidationTime = rightBarTime.lblAverageValidationTime;
        Utils.eventBus.register(this);
    }

    @Subscribe
    public void onEvent(HideRightBarEvent event) {
    }

    @Subscribe
    public void onEvent(OrderClickedEvent event) {
        rightBarTime.setVisible(false);
    }

    @Subscribe
    public void onEvent(HideRightBarTimeEvent event) {
        rightBarTime.setVisible(false);
    }

    @Subscribe
    public void onEvent(NumCurrentOrdersEvent event) {
        System.out.println("NumCurrentOrdersEvent " + event.numCurrentOrders);
        // Only stored here. The panel text updates at the next ShowRightBarTimeEvent, which reads
        // this value.
        this.numCurrentOrders = event.numCurrentOrders;
    }

    @Subscribe
    public void onEvent(ShowRightBarTimeEvent event) {


        // on ne prend en compte que les commandes en attentes
        rightBarTime.lblNumOrders.setText(String.valueOf(numCurrentOrders - 1));
        
        // set average validation time
        long now = System.currentTimeMillis();
        long deliveryTime = event.order.getDelivery_date().getTime();
        // For example, a delivery date 12 minutes before now gives 720 seconds. A delivery date in
        // the future gives a negative value, which lowers the average.
        long validationTime = TimeUnit.MILLISECONDS.toSeconds(now - deliveryTime);
        validationTimes.put(now, validationTime);

        // Records the new value first, so the average always includes the order that triggered
        // this event.
        int averageValidationTime = getAverageValidationTime();

        System.out.println("adding new validation time:" + validationTime);
        System.out.println("average validation time:" + averageValidationTime);

        // The configured minutes become seconds, e.g. 10 → 600. With the 720 s average above, 720
        // > 600 selects the slow branch.
        int fastPreparationTime = ConfigurationManager.INSTANCE.appConfig.getFastPreparationTime() * 60; // on prend en secondes

        if (averageValidationTime <= fastPreparationTime) {
            rightBarTime.setBackground(new Background(new BackgroundFill(Color.web("#357724"), new CornerRadii(10), null)));
            imgSpeed.setImage(imgTiger);
            lblSpeed.setText("VOUS ETES\nRAPIDE");
            lblAverageValidationTime.setTextFill(Color.web("#7AFFA7"));
        } else {
            rightBarTime.setBackground(new Background(new BackgroundFill(Color.web("#161515"), new CornerRadii(10), null)));
            imgSpeed.setImage(imgTurtle);
            lblSpeed.setText("VOUS ETES\nLENT");
            lblAverageValidationTime.setTextFill(Color.web("#FF0000"));
        }

        // Integer division truncates, e.g. 719 seconds shows as 11 MIN.
        int averageValidationTimeinMinutes = averageValidationTime / 60;
        lblAverageValidationTime.setText(averageValidationTimeinMinutes + " MIN DE TM"); // TM = "Temps moyen"

        rightBarTime.setVisible(true);


    }

    /**
     * Walks from the oldest record and removes each one older than thirty minutes. It stops at the
     * first recent record, so the cost depends only on how many records are expired.
     */
    private void cleanOldValidationTimes() {

        long now = System.currentTimeMillis();

        Iterator<Map.Entry<Long, Long>> iterator = validationTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> entry = iterator.next();
            long submissionTime = entry.getKey();
            if (now - submissionTime > THIRTY_MINUTES_IN_MILLIS) {
                iterator.remove(); // Remove the current element
            } else {
                // Since the map is ordered based on submission time, we can stop the loop once we find the first entry within range
                break;
            }
        }
    }

    // Provides the current average validation time, in seconds
    public int getAverageValidationTime() {
        // Pruning runs on every read, so the average never covers records older than thirty
        // minutes, even after a long gap between events.
        cleanOldValidationTimes(); // Clean up old submission times before getting the average

        if (validationTimes.isEmpty()) {
            // An empty window reports 0, which counts as fast whenever the configured threshold is
            // not negative.
            return 0;
        }

        long totalValidationTime = 0;
        for (long validationTime : validationTimes.values()) {
            totalValidationTime += validationTime;
        }

        // The cast truncates toward zero, e.g. records of 100 and 101 seconds average to 100.
        return (int) ((double) totalValidationTime / validationTimes.size());
    }
}
