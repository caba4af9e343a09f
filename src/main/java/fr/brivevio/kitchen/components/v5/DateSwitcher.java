/*
 * A date picker fixed at 150 wide and laid out as a grid, with three equal columns of clickable
 * buttons on row 0 and one label spanning all three columns on row 1. Clicking a button whose
 * opacity is exactly 1.0 moves currentDate by that button's day offset, or resets it to today. The
 * label is then refreshed and the button's own handler runs, adjusting the next-day opacity and
 * passing the new date to the registered OnDateChanged listener. Opacity doubles as the enabled
 * state, so the next-day button is inert while today is shown and later dates cannot be reached.
 */
package fr.brivevio.kitchen.components.v5;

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

public class DateSwitcher extends GridPane {

    private final VBox btnPrevDay;
    /**
     * Not final because the previous-day handler reads it by simple name, and that handler is
     * created before this field is assigned.
     */
    private VBox btnNextDay;
    private final VBox btnToday;

    private final Label currentDateLabel;
    private OnDateChanged onDateChanged;

    private LocalDate currentDate;
    /**
     * Captured at each reset, so the labels and the next-day limit stay relative to that day until
     * the next reset.
     */
    private LocalDate today;


    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.FRANCE);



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

        this.btnPrevDay = createButton(
                "<", "J - 1",
                -1, () -> {
                    // Runs after the date has already moved back, so arriving at yesterday means
                    // today was just left, and the next-day button becomes clickable again.
                    if(currentDate.equals(today.minusDays(1))){
                        btnNextDay.setOpacity(1.0);
                    }

                    if(onDateChanged != null){
                        onDateChanged.onDateChanged(currentDate);
                    }
                }
        );
        this.btnNextDay = createButton(
                ">", "J + 1",
                 1, () -> {
                    // Runs after the date has already moved forward; landing on today dims the
                    // button below 1.0, so further clicks on it are ignored.
                    if (currentDate.equals(today)) {
                        btnNextDay.setOpacity(0.4);
                    }

                    if (onDateChanged != null) {
                        onDateChanged.onDateChanged(currentDate);
                    }
                }
        );
        btnNextDay.setOpacity(0.5);
        // Offset 0 makes its click call reset(), which also restores the opacity of both arrow
        // buttons.
        this.btnToday = createButton("📅", "Today",
                0, () -> {
                    if(onDateChanged != null){
                        onDateChanged.onDateChanged(currentDate);
                    }
                }
        );

        add(btnPrevDay, 0, 0);
        add(btnNextDay, 1, 0);
        add(btnToday,   2, 0);

        HBox hbox = new HBox();
        hbox.setAlignment(Pos.CENTER);

        currentDateLabel =  new Label();
        currentDateLabel.setFont(Font.font("Verdana",  FontWeight.NORMAL, FontPosture.REGULAR,  10));
        currentDateLabel.setTextFill(Color.WHITE);

        setMargin(hbox, new Insets(0, 0, 0, 0));
        hbox.getChildren().add(currentDateLabel);
        add(hbox, 0, 1, 3, 1);
        // Must run after the label and both arrow buttons exist, because it sets their opacity and
        // the label text.
        reset();
    }

    public void setOnDateChanged(OnDateChanged onDateChanged){
        this.onDateChanged = onDateChanged;
    }

    /**
     *
     * @param arrow "<" / ">" / "📅"
     * @param label Label of the button
     * @param offsetDay Next button = 1 / Previous button = -1 / Today = 0
     * @param onChangeDay Runnable to execute on click if opacity is 1.0
     * @return VBox button to setup in the GridPane
     */
    public final VBox createButton(String arrow, String label,
                             int offsetDay, Runnable onChangeDay
    ) {
        VBox button = new VBox();
        button.setAlignment(Pos.CENTER);

        Label lblArrow = new Label(arrow);
        lblArrow.setFont(Font.font("Verdana",  FontWeight.NORMAL, FontPosture.REGULAR,  20));
        lblArrow.setTextFill(Color.WHITE);

        Label lblText = new Label(label);
        lblText.setFont(Font.font("Verdana",  FontWeight.NORMAL, FontPosture.REGULAR,  10));
        lblText.setTextFill(Color.WHITE);

        button.getChildren().addAll(lblArrow, lblText);

        // Events
        button.setOnMouseClicked(event -> {
            // Exact comparison with 1.0: any other opacity, such as 0.4, counts as disabled, and
            // the click does nothing, not even the callback.
            if(button.getOpacity() == 1.0){

                if(offsetDay != 0){
                    currentDate = currentDate.plusDays(offsetDay);
                    updateCurrentDateLabel();
                }else{
                    reset();
                }
                // Runs after currentDate has changed, so each handler sees and reports the new
                // date.
                onChangeDay.run();
            }
        });

        return button;
    }


    public final void reset(){
        btnPrevDay.setOpacity(1.0);
        btnNextDay.setOpacity(0.4);
        today = LocalDate.now();
        currentDate = today;
        updateCurrentDateLabel();
    }

    private void updateCurrentDateLabel(){
        // Example: one step back from the reset day shows HIER, and two steps back show the date
        // as dd/MM/yyyy.
        if(currentDate.equals(today) ){
            currentDateLabel.setText("AUJOURD'HUI");
        } else if(currentDate.equals(today.minusDays(1)) ){
            currentDateLabel.setText("HIER");
        } else {
            currentDateLabel.setText(currentDate.format(dateFormatter));
        }
    }

    public LocalDate getDate(){
        return currentDate;
    }
}
