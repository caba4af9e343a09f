/*
 * Shows three clickable boxes (previous day, next day, today) above a label with the chosen date,
 * and reports each change through an OnDateChanged callback. A click changes currentDate first,
 * then runs the box's own action, which adjusts how bright the next-day box is and calls the
 * callback with the new date. A box responds only at full opacity, so dimming the next-day box
 * stops it from moving past today. reset() sets the date back to the clock's today and restores
 * both box states.
 */
package fr.brivevio.kitchen.components.AlternateView;

import fr.brivevio.kitchen.components.order_info.OnDateChanged;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

public class DateSwitcher  extends GridPane {

    private final VBox btnPrevDay;
    private VBox btnNextDay;
    private final VBox btnToday;
    private final Label currentDateLabel;
    private OnDateChanged onDateChanged;
    private LocalDate currentDate;

    /**
     * Taken from the clock only in reset(), so these comparisons stay relative to the last reset.
     */
    private LocalDate today;
    private final DateTimeFormatter  dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.FRANCE);
    public DateSwitcher() {
        setMinWidth(150);
        setMaxWidth(150);
        setPrefWidth(150);
        setAlignment(Pos.CENTER);
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setHgrow(Priority.ALWAYS);
        column1.setPercentWidth(33.33);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setHgrow(Priority.ALWAYS);
        column2.setPercentWidth(33.33);
        ColumnConstraints column3 = new ColumnConstraints();
        column3.setHgrow(Priority.ALWAYS);
        column3.setPercentWidth(33.34);
        getColumnConstraints().addAll(column1, column2, column3);


        // Runs after the date has moved back. Once it reaches yesterday, the next-day box becomes
        // clickable again.
        btnPrevDay = createButton("<", "J - 1", -1, () -> {
            if (currentDate.equals(today.minusDays(1))) {
                btnNextDay.setOpacity(1);
            }
            if (onDateChanged != null) {
                onDateChanged.onDateChanged(currentDate);
            }
        });

        // Runs after the date has moved forward. Reaching today dims the box to 0.4, which
        // disables it.
        btnNextDay = createButton(">", "J + 1", 1, () -> {
            if (currentDate.equals(today)) {
                btnNextDay.setOpacity(0.4);
            }
            if (onDateChanged != null) {
                onDateChanged.onDateChanged(currentDate);
            }
        });

        // Overwritten by the reset() call at the end of the constructor, which sets 0.4.
        btnNextDay.setOpacity(0.5);

        btnToday = createButton("\uD83D\uDCC5", "Today", 0, () -> {
            if (onDateChanged != null) {
                onDateChanged.onDateChanged(currentDate);
            }
        });

        add(btnPrevDay, 0, 0);
        add(btnNextDay, 1, 0);
        add(btnToday, 2, 0);

        HBox hbox=new HBox();
        hbox.setAlignment(Pos.CENTER);
        // Setup the label
        currentDateLabel = new Label();
        currentDateLabel.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 10));
        currentDateLabel.setTextFill(Color.WHITE);
        setMargin(hbox, new Insets(0, 0, 0, 0));
        hbox.getChildren().add(currentDateLabel);

        add(hbox, 0, 1, 3, 1);

        reset();
    }

    public void setOnDateChanged(OnDateChanged onDateChanged) {
        this.onDateChanged = onDateChanged;
    }

    /**
     * An offsetDay of 0 resets to today instead of moving the date.
     */
    public final VBox createButton(String arrow, String label, int offsetDay, Runnable onChangeDay) {
        VBox button = new VBox();
        button.setAlignment(Pos.CENTER);

        Label lblArrow = new Label(arrow);
        lblArrow.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 20));
        lblArrow.setTextFill(Color.WHITE);

        Label lblText = new Label(label);
        lblText.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 10));
        lblText.setTextFill(Color.WHITE);

        button.getChildren().addAll(lblArrow, lblText);

        button.setOnMouseClicked(event -> {
            // Exactly 1 counts as enabled. Any dimmed value makes the click do nothing, including
            // the callback.
            if (button.getOpacity() == 1) {
                if (offsetDay != 0) {
                    currentDate = currentDate.plusDays(offsetDay);
                    updateCurrentDateLabel();
                } else {
                    reset();
                }
                onChangeDay.run();
            }
        });

        return button;
    }

    /**
     * Calls setOpacity on both boxes, so it can run only after they are built, as at the end of
     * the constructor.
     */
    public final void reset() {
        btnPrevDay.setOpacity(1);
        btnNextDay.setOpacity(0.4);
        today = LocalDate.now();
        currentDate = today;
        updateCurrentDateLabel();
    }
    /**
     * Today shows AUJOURD'HUI, yesterday shows HIER, and any other date is shown in the dd/MM/yyyy
     * pattern.
     */
    private void updateCurrentDateLabel() {
        // Update the label to reflect the current date

        if (currentDate.equals(today)) {
            currentDateLabel.setText("AUJOURD'HUI");
        } else if (currentDate.equals(today.minusDays(1))) {
            currentDateLabel.setText("HIER");
        } else {
            currentDateLabel.setText(currentDate.format(dateFormatter));
        }
    }
    public LocalDate getDate() {
       return currentDate;
    }
}
