/*
 * Lets the user step the shown day back and forward from today and jump back to today, with the
 * chosen date shown below three buttons. Each button's click handler first changes currentDate,
 * then runs that button's callback. The callback adjusts the next-day button's opacity and reports
 * the new date through OnDateChanged. Opacity also serves as the enabled state: a click only acts
 * when the button is fully opaque, so the dimmed next button stops the date from moving past
 * today.
 */
package fr.brivevio.kitchen.components.menu_bar;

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

public class DateSwitcherTab extends GridPane implements BaseTab {

    private final VBox btnPrevDay;
    /**
     * This field is not final, so the previous-day callback can refer to it before it is assigned;
     * the reference is only read when a click happens.
     */
    private VBox btnNextDay;
    private final VBox btnToday;
    private final Label currentDateLabel;
    /**
     * today is captured at each reset, so labels and limits compare against that day and not
     * against the live clock.
     */
    private LocalDate currentDate;
    private LocalDate today;
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.FRANCE);

    public DateSwitcherTab(OnDateChanged onDateChanged) {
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

        // Define buttons
        btnPrevDay = createButton("<", "J - 1", -1, () -> {
            // Example: if today is day 10, stepping back to day 9 makes the date yesterday and
            // turns the next button back on; stepping further back leaves it on.
            if (currentDate.equals(today.minusDays(1))) {
                btnNextDay.setOpacity(1.0);
            }
            onDateChanged.onDateChanged(currentDate);
        });
        btnNextDay = createButton(">", "J + 1", +1, () -> {
            // Reaching today again dims the next button to 0.4, so further clicks on it are
            // ignored.
            if (currentDate.equals(today)) {
                btnNextDay.setOpacity(0.4);
            }
            onDateChanged.onDateChanged(currentDate);
        });
        btnNextDay.setOpacity(0.5);

        // An offset of 0 makes the click handler call reset instead of moving the date.
        btnToday = createButton("\uD83D\uDCC5", "Today", 0, () -> onDateChanged.onDateChanged(currentDate));

        add(btnPrevDay, 0, 0);
        add(btnNextDay, 1, 0);
        add(btnToday, 2, 0);

        // Display current date
        HBox hbox = new HBox();
        hbox.setAlignment(Pos.CENTER);
        currentDateLabel = new Label();
        currentDateLabel.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 14));
        currentDateLabel.setTextFill(Color.WHITE);
        setMargin(hbox, new Insets(16, 0, 0, 0));
        hbox.getChildren().add(currentDateLabel);
        add(hbox, 0, 1, 3, 1);

        // Set current date
        reset();
    }

    public final VBox createButton(String arrow, String label, int offsetDay, Runnable onChangeDay) {
        VBox button = new VBox();
        button.setAlignment(Pos.CENTER);

        Label lblArrow = new Label(arrow);
        lblArrow.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 28));
        lblArrow.setTextFill(Color.WHITE);
        Label lblText = new Label(label);
        lblText.setFont(Font.font("Verdana", FontWeight.NORMAL, FontPosture.REGULAR, 12));
        lblText.setTextFill(Color.WHITE);

        button.getChildren().addAll(lblArrow, lblText);

        button.setOnMouseClicked(event -> {
            // Update current date
            if (button.getOpacity() == 1.0) {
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

    public final void reset() {
        btnPrevDay.setOpacity(1.0);
        btnNextDay.setOpacity(0.4);

        today = LocalDate.now();
        currentDate = today;

        updateCurrentDateLabel();
    }

    private void updateCurrentDateLabel() {
        if (currentDate.equals(today)) {
            currentDateLabel.setText("AUJOURD'HUI");
        } else if (currentDate.equals(today.minusDays(1))) {
            currentDateLabel.setText("HIER");
        } else {
            // Dates earlier than yesterday are shown as dd/MM/yyyy.
            currentDateLabel.setText(currentDate.format(dateFormatter));
        }
    }

    public LocalDate getDate() {
        return currentDate;
    }
}
