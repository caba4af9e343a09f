/*
 * Runs a kitchen screen that lists order lines in a JavaFX table and switches between three views:
 * "pending", "orders_later", and "orders_finished" for a chosen day. A java.util.Timer fires every
 * second and hands work to the FX thread. That work reloads the table when the service reports
 * newer data or a forced refresh is due, but holds off for a short while after a double-click.
 * Each reload fetches the two button counts and the rows through OrderService, and custom cell and
 * row factories turn each LineView into styled text, icons and CSS classes. Double-clicking a row
 * in the pending view moves its line or item from start to pending to finished, and prints a
 * kitchen label when a line leaves start. The fields type_orders, dateCurrent, lastUpdated,
 * time_click and currentLine are shared between the timer, the view buttons and the row handler.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.entities.Item;
import fr.brivevio.kitchen.entities.LineOrder;
import fr.brivevio.kitchen.entities.OrderInfo;
import fr.brivevio.kitchen.entities.Screens;
import fr.brivevio.kitchen.services.LineService;
import fr.brivevio.kitchen.services.OrderService;
import fr.brivevio.kitchen.services.ScreenService;
import fr.brivevio.kitchen.utils.LineView;
import fr.brivevio.kitchen.utils.PrinterUtils;
import fr.brivevio.kitchen.utils.Utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * Fabrication screen controller. appConfig, refOptions and types_order are not declared here, so
 * they are inherited from AbstractController and feed every service call below.
 */
public class FabricationController2 extends AbstractController {


    /**
     * Raw TableView whose rows are LineView objects. Each reload replaces its items with a fresh
     * observable list.
     */
    @FXML
    private TableView tableOrders;
    /**
     * Each column gets its value through a PropertyValueFactory set in init and its look through a
     * cell factory set in createView.
     */
    @FXML
    private TableColumn num_order;
    @FXML
    private TableColumn quantity;
    @FXML
    private TableColumn name_line;
    @FXML
    private TableColumn supplements;
    @FXML
    private TableColumn type_order;
    @FXML
    private TableColumn hour_order;
    @FXML
    private TableColumn bipper;
    @FXML
    Button btn_exit;
    @FXML
    Button btn_setting;
    @FXML
    Label name_screen;


    /**
     * Shows the pending count through setTextButton. selectButton and deselectButton toggle its
     * selected look.
     */
    @FXML
    Button btn_orders;
    @FXML
    Button btn_later;
    @FXML
    Button btn_hitorique;

    private OrderService orderService;
    private ScreenService screenService;
    private LineService lineService;
    /**
     * LineView rows from the last getLinesOrders call. They are replaced on every reload.
     */
    private List<LineView> lines;
    /**
     * Row last double-clicked. It is reset to null at the start of each reload, so
     * changeLineStatus only acts on a row clicked since the last refresh.
     */
    private LineView currentLine;


    /**
     * getLine and getItem search these two lists by id.
     */
    private List<LineOrder> linesOrder;
    private List<Item> items;
    private Scene scene;
    private int number_click = 0;
    /**
     * The row factory skips status colouring for a row whose id equals this value. It starts at
     * -1.
     */
    private int INDEX_SELECTED = -1;
    /**
     * One of "pending", "orders_later" or "orders_finished". The timer and the date buttons pass
     * it to loadOrders, and double-clicks change status only when it is "pending".
     */
    private String type_orders;
    /**
     * Unfiltered last-update stamp seen at the last timer reload. The next tick compares against
     * it to detect new data.
     */
    private Date lastUpdated = null;
    /**
     * Stamp of the last double-click in the pending view. It suspends timer reloads until more
     * than one whole second has passed.
     */
    private Date time_click;
    /**
     * Stamp of the last forced refresh. The timer restamps it each time Utils.getTimeElapsed on it
     * reaches 1.
     */
    private Date time_refresh_time_order;


    /**
     * Holds either the loading label or the table, swapped by loadOrders.
     */
    @FXML
    GridPane second_pane;

    /**
     * True only until the first timer reload, so the loading placeholder is shown once at
     * start-up. The view buttons and date arrows pass true themselves.
     */
    private boolean preloading = true;

    /**
     * Day passed to getLinesOrders on every load. increase and decrease shift it by one calendar
     * day.
     */
    private Date dateCurrent;

    @FXML
    Label label_date;

    /**
     * Date navigation, visible only in the finished view.
     */
    @FXML
    GridPane pane_date;

    @FXML
    Button button_date_previous;

    @FXML
    Button button_date_next;

    /**
     * Pattern dd-MM-yyyy: day 5 of month 3 prints as "05-03-" followed by the four-digit year.
     */
    public static final SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Order matters here. getScreen sets Utils.screen and the screen numbers before the first load reads them.
     * type_orders and dateCurrent are set before the first timer tick reads them. createView
     * installs the cell factories before the first data arrives.
     */
    @Override
    public void init() {

        // Fresh empty map handed to getLinesOrders on every load.
        refOptions = new HashMap<>();
        linesOrder = new ArrayList<>();
        items = new ArrayList<>();

        linesOrder = new ArrayList<>();
        items = new ArrayList<>();

        // Falls back to the configured screen name when the title is null or empty.
        String nameScreen = appConfig.getScreenTitle();
        name_screen.setText(nameScreen != null && !nameScreen.isEmpty() ? nameScreen : appConfig.getScreenName());

        orderService = new OrderService();
        screenService = new ScreenService();
        lineService = new LineService();


        getScreen();

        type_orders = "pending";

        dateCurrent = new Date();
        // The label starts on today's date, although the date pane stays hidden until the finished
        // view is chosen.
        setDateCurrent();

        // The start-up view is pending, so only the orders button looks selected.
        selectButton(btn_orders);

        deselectButton(btn_later);
        deselectButton(btn_hitorique);


        pane_date.setVisible(false);

        // Each string must match a property or getter of LineView; PropertyValueFactory looks it
        // up by name, and a mismatch leaves the column empty.
        num_order.setCellValueFactory(
                new PropertyValueFactory<LineView, String>("num_order_source")
        );
        quantity.setCellValueFactory(
                new PropertyValueFactory<LineView, String>("quantity")
        );
        name_line.setCellValueFactory(
                new PropertyValueFactory<LineView, String>("name")
        );

        supplements.setCellValueFactory(
                new PropertyValueFactory<LineView, String>("supplements")
        );
        type_order.setCellValueFactory(
                new PropertyValueFactory<LineView, String>("type_order")
        );
        hour_order.setCellValueFactory(
                new PropertyValueFactory<LineView, String>("hour_order")
        );
        bipper.setCellValueFactory(
                new PropertyValueFactory<LineView, String>("bipper")
        );


        // Each image must be on the classpath. getResource returns null for a missing file, and
        // toExternalForm then throws, stopping init.
        Image image_exit = new Image(getClass().getResource("/images/exit.png").toExternalForm());
        btn_exit.setGraphic(new ImageView(image_exit));


        Image image_setting = new Image(getClass().getResource("/images/setting.png").toExternalForm());
        btn_setting.setGraphic(new ImageView(image_setting));


        Image imageNext = new Image(getClass().getResource("/images/1rightarrow.png").toExternalForm());
        Image imagePrevious = new Image(getClass().getResource("/images/1leftarrow.png").toExternalForm());

        button_date_previous.setGraphic(new ImageView(imagePrevious));
        button_date_next.setGraphic(new ImageView(imageNext));


        // Installs cell and row factories after the value factories and before the timer delivers
        // the first rows.
        createView();


        // Starts at delay 0 and repeats every 1000 ms on the timer's own thread. Every control
        // access is pushed to the FX thread with Platform.runLater. The timer thread is not a
        // daemon, and exit() ends the process with System.exit.
        final Timer m_timer_orders = new Timer();
        m_timer_orders.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // True on the first tick and whenever the stamp is old enough by
                        // Utils.getTimeElapsed. This forces a reload even when the data stamp has
                        // not moved.
                        boolean refresh_time_order = false;
                        if (time_refresh_time_order == null ||
                                Utils.getTimeElapsed(time_refresh_time_order.getTime()) >= 1) {
                            time_refresh_time_order = new Date();
                            refresh_time_order = true;
                        }
                        // The filtered stamp is only logged; the reload decision below uses the
                        // unfiltered one.
                        System.out.println("RUNNABLE : " + orderService.lastUpdateAt());
                        // A null from lastUpdateAt, or no earlier value, always counts as changed.
                        // After a double-click the table is left alone while
                        // getTimeElapsed(time_click) is at most 1. With the click at 0 ms, ticks
                        // at 1000 and 1999 ms read 1 and skip, and the first tick at 2000 ms or
                        // later reloads.
                        // Unfiltered, so this screen's own changes also reload it after a click.
                        Date nLastUpdate = orderService.lastUpdateAtWithoutFilter();
                        // Reload when data changed or the refresh delay passed, but not right after a click
                        if (
                                (
                                        lastUpdated == null ||
                                                nLastUpdate == null ||
                                                (
                                                        nLastUpdate != null && lastUpdated != null && nLastUpdate.after(lastUpdated)
                                                ) ||
                                                refresh_time_order
                                )
                                        && (
                                        time_click == null
                                                || getTimeElapsed(time_click.getTime()) > 1
                                )
                                ) {
                            // Stored even when null, and a null stored here makes the next tick
                            // reload again.
                            lastUpdated = nLastUpdate;
                            System.out.println("Try to update view : " + lastUpdated);
                            // The first call passes preloading true to show the placeholder;
                            // clearing it afterwards keeps later ticks from blanking the table.
                            loadOrders(type_orders, preloading);
                            preloading = false;
                        }
                    }
                });
            }
        }, 0, 1000L);
    }

    /**
     * Reloads the button counts and the table rows for the given view. With preloading, the table
     * is first swapped out for a loading label sized to second_pane, and the table is put back
     * once data arrives. The spawned thread only posts a Runnable to the FX thread, so every
     * OrderService call here runs on the FX thread.
     */
    private void loadOrders(String type_orders, boolean preloading) {


        if (preloading) {
            tableOrders.getItems().clear();

            // French text for "loading data", shown centred in the pane.
            final Label label_message = new Label("Chargement des donnes ...");

            label_message.setAlignment(Pos.CENTER);
            label_message.getStyleClass().add("text_size_16");


            // Sizing the label to the pane's preferred size lets the centred alignment place the
            // message in the middle of the area.
            label_message.setPrefHeight(second_pane.getPrefHeight());
            label_message.setPrefWidth(second_pane.getPrefWidth());

            // Removes the table from the pane so the label takes its cell at column 0, row 0.
            second_pane.getChildren().clear();
            second_pane.add(label_message, 0, 0);


        }


        // Only hands the load to Platform.runLater, so the fetch starts after the current FX event
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // A click on a row from the previous list would otherwise act on a stale
                        // line.
                        currentLine = null;
                        // Both counts are fetched on every load, whatever view is shown, so both
                        // buttons stay current.
                        List<OrderInfo> orders_pending = orderService.getOrderPending("pending", types_order, appConfig.isShow_ready_orders());

                        List<OrderInfo> orders_later = orderService.getOrderPending("orders_later", types_order, appConfig.isShow_ready_orders());


                        setTextButton(btn_orders, "Commande en cours", orders_pending.size());
                        setTextButton(btn_later, "Au SIGNAL", orders_later.size());


                        // getLinesOrders returns an Object array, and index 1 holds the LineView
                        // list. The cast is unchecked, so any other element type only fails when a
                        // row is read.
                        lines = (List<LineView>) orderService.getLinesOrders(type_orders, dateCurrent, appConfig.isIngredientIncluded(), refOptions, appConfig, null, types_order, false, false, 0, 0, appConfig.isShow_ready_orders())[1];
                        ObservableList<LineView> data =
                                FXCollections.observableArrayList(lines);


                        // setItems replaces the list object, so the rows come only from this load.
                        tableOrders.getItems().clear();
                        tableOrders.setItems(data);

                        // Puts the table back in place of the loading label only when the label
                        // was shown.
                        if (preloading) {
                            second_pane.getChildren().clear();
                            second_pane.add(tableOrders, 0, 0);
                        }

                    }
                });
            }
        }).start();

    }

    /**
     * Builds the cell factories for the number, type, name, supplements and quantity columns, plus
     * a row factory that maps line status to CSS classes and handles double-clicks. Cells and rows
     * are reused by TableView, so each updateItem resets the styles it may have set before.
     */
    private void createView() {


        // The number cell shows the text without its last character and adds a warning icon when
        // that character is "1".
        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellNumFactory =
                new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<LineView, String> param) {
                        final TableCell<LineView, String> cell = new TableCell<LineView, String>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);

                                if (item != null && !empty) {

                                    // The last character is the print warning flag
                                    String item_display = "";
                                    String item_print = item;

                                    // For "12A1", the text is "12A" and the flag is "1", so the
                                    // icon shows; "12A0" gives plain "12A". A one-character value
                                    // keeps itself as the flag with empty text, so "1" alone shows
                                    // just the icon.
                                    if (item.length() > 1) {
                                        item_display = item.substring(0, item.length() - 1);
                                        item_print = item.substring(item.length() - 1, item.length());
                                    }

                                    boolean print_warning = item_print.equals("1");

                                    if (print_warning) {

                                        Image img_logo;
                                        try {

                                            // The image is loaded at 30 by 30 without keeping its
                                            // ratio, on every update of a flagged cell.
                                            img_logo = new Image(getClass().getResource("/images/warning_print.png").toURI().toString(), 30, 30, false, false);

                                            Label label_print = new Label();
                                            label_print.setGraphic(new ImageView(img_logo));


                                            GridPane pane = new GridPane();
                                            pane.setAlignment(Pos.CENTER);
                                            Text text = new Text(item_display);
                                            text.setStyle("-fx-padding: 5px 30px 5px 5px;-fx-text-alignment:center;");
                                            // Binding the wrapping width to the column width minus
                                            // 35 makes the text rewrap when the column is resized.
                                            text.wrappingWidthProperty().bind(this.getTableColumn().widthProperty().subtract(35));


                                            pane.add(text, 0, 0);
                                            pane.add(label_print, 1, 0);
                                            setGraphic(pane);


                                        } catch (URISyntaxException e) {
                                        }
                                    } else {
                                        Text text = new Text(item_display);
                                        text.setStyle("-fx-padding: 5px 30px 5px 5px;-fx-text-alignment:center;");
                                        text.wrappingWidthProperty().bind(this.getTableColumn().widthProperty().subtract(35));
                                        setGraphic(text);
                                    }


                                } else
                                    setGraphic(null);
                            }

                        };
                        return cell;
                    }
                };

        // Maps the order-type value to a label and a cell background. Values ending in " SHOW"
        // display like their base value, and any other value keeps the first background with empty
        // text.
        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellFactory =
                new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<LineView, String> param) {
                        final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);


                                if (item != null && !empty) {


                                    Text text = new Text();
                                    text.setStyle("-fx-text-alignment:center;");
                                    // A switch on a null String throws, and the null check above
                                    // prevents that.
                                    switch (item) {
                                        case "SUR PLACE":
                                            this.setStyle("-fx-background-color: #ff4500;-fx-text-fill: white;");
                                            text.setText("SUR PLACE");
                                            break;
                                        case "SUR PLACE SHOW":
                                            this.setStyle("-fx-background-color: #ff4500;-fx-text-fill: white;");
                                            text.setText("SUR PLACE");
                                            break;
                                        case "A EMPORTER":
                                            this.setStyle("-fx-background-color: #9b59b6;-fx-text-fill: white;");
                                            text.setText("A EMPORTER");
                                            break;
                                        case "A EMPORTER SHOW":
                                            this.setStyle("-fx-background-color: #9b59b6;-fx-text-fill: white;");
                                            text.setText("A EMPORTER");
                                            break;
                                        default:
                                            this.setStyle("-fx-background-color: #ff4500;-fx-text-fill: white;");
                                            text.setText("");
                                            break;
                                    }
                                    text.wrappingWidthProperty().bind(this.getTableColumn().widthProperty().subtract(35));


                                    setGraphic(text);

                                } else {
                                    setGraphic(null);
                                    // Resets the background so a reused cell that showed a type
                                    // does not keep its colour when empty.
                                    this.setStyle("-fx-background-color: white;");
                                }
                            }
                        };
                        return cell;
                    }
                };


        // Shows the line name as centred text that wraps to the column width.
        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellNameFactory =
                new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<LineView, String> param) {
                        final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);


                                if (item != null && !empty) {


                                    Text text = new Text();
                                    text.setStyle("-fx-text-alignment:center;");
                                    text.setText(item);
                                    text.wrappingWidthProperty().bind(this.getTableColumn().widthProperty().subtract(35));
                                    setGraphic(text);

                                } else {
                                    setGraphic(null);
                                }
                            }
                        };
                        return cell;
                    }
                };

        // Shows the value in bold with the style shown. An empty cell drops its graphic and
        // returns to a white background.
        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellSupplementNameFactory =
                new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<LineView, String> param) {
                        final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);


                                if (item != null && !empty) {


                                    Text text = new Text();
                                    text.setStyle("-fx-font-weight: bold; -fx-text-fill: #cd84f1 !important;");
                                    text.setText(item);

                                    setGraphic(text);

                                } else {
                                    setGraphic(null);
                                    this.setStyle("-fx-background-color: white;");
                                }
                            }
                        };
                        return cell;
                    }
                };
        // Uses the LineView's own supplements text flow when it has one and falls back to plain
        // wrapped text.
        Callback<TableColumn<LineView, String>, TableCell<LineView, String>> cellSupplementFactory =
                new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<LineView, String> param) {
                        final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);

                                // The row item is read to reach the prebuilt flow, and it is null
                                // on empty rows.
                                LineView o = (LineView) super.getTableRow().getItem();
                                System.out.println("user data " + o);
                                if (item != null && !empty) {

                                    Text text = new Text(item);

                                    text.wrappingWidthProperty().bind(this.getTableColumn().widthProperty().subtract(35));

                                    if (o != null && o.getmTextFlowSupplements() != null) {
                                        o.getmTextFlowSupplements().setPrefHeight(Double.NEGATIVE_INFINITY);
                                        // A JavaFX node has one parent, so setting the LineView's
                                        // flow as graphic moves it into this cell.
                                        setGraphic(o.getmTextFlowSupplements());
                                    } else {

                                        text = new Text(item);
                                        text.wrappingWidthProperty().bind(this.getTableColumn().widthProperty().subtract(35));
                                        setGraphic(text);

                                    }
                                } else {
                                    setGraphic(null);
                                }
                            }
                        };
                        return cell;
                    }
                };

        supplements.setCellFactory(cellSupplementFactory);

        name_line.setCellFactory(cellNameFactory);

        // Rows are reused across items, so each updateItem first strips the known style classes
        // and then adds them again from the current LineView.
        tableOrders.setRowFactory(new Callback<TableView<LineView>, TableRow<LineView>>() {
            @Override
            public TableRow<LineView> call(TableView<LineView> param) {
                final TableRow<LineView> row = new TableRow<LineView>() {
                    @Override
                    public void updateItem(LineView item, boolean empty) {
                        super.updateItem(item, empty);

                        setStyle("");

                        // Clear the style classes left by a previous use of this row
                        int nb_bg_white = 0;
                        int nb_text_red = 0;
                        int nb_bg_green = 0;
                        int nb_border_0 = 0;
                        int nb_bg_orange = 0;
                        int nb_border_89d3d6 = 0;
                        int nb_border_top = 0;
                        int nb_bg_dfe6e9 = 0;
                        int nb_bg_8cc0ec = 0;
                        // List.remove(Object) removes only one occurrence. Counting each class
                        // first lets the loops below remove every copy.
                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("bg_8cc0ec")) {
                                nb_bg_8cc0ec++;
                            }
                        }

                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("bg_red")) {
                                nb_text_red++;
                            }
                        }

                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("bg_white")) {
                                nb_bg_white++;
                            }
                        }
                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("bg_green")) {
                                nb_bg_green++;
                            }
                        }
                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("border_0")) {
                                nb_border_0++;
                            }
                        }
                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("top_border")) {
                                nb_border_top++;
                            }
                        }
                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("bg_orange")) {
                                nb_bg_orange++;
                            }
                        }
                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("border_89d3d6")) {
                                nb_border_89d3d6++;
                            }
                        }
                        for (String styleClas : getStyleClass()) {
                            if (styleClas.equalsIgnoreCase("bg_dfe6e9")) {
                                nb_bg_dfe6e9++;
                            }
                        }
                        for (int i = 0; i < nb_bg_8cc0ec; i++)
                            getStyleClass().remove("bg_8cc0ec");
                        for (int i = 0; i < nb_text_red; i++)
                            getStyleClass().remove("bg_red");
                        for (int i = 0; i < nb_bg_white; i++)
                            getStyleClass().remove("bg_white");
                        for (int i = 0; i < nb_border_0; i++)
                            getStyleClass().remove("border_0");
                        for (int i = 0; i < nb_border_89d3d6; i++)
                            getStyleClass().remove("border_89d3d6");
                        for (int i = 0; i < nb_bg_orange; i++)
                            getStyleClass().remove("bg_orange");
                        for (int i = 0; i < nb_bg_green; i++)
                            getStyleClass().remove("bg_green");
                        for (int i = 0; i < nb_border_top; i++)
                            getStyleClass().remove("top_border");
                        for (int i = 0; i < nb_bg_dfe6e9; i++)
                            getStyleClass().remove("bg_dfe6e9");
                        if (item != null) {

                            super.setStyle("");

                            // A non-empty order number marks the first line of an order and gets
                            // the top border. getNum_order_source must not be null here.
                            if (!item.getNum_order_source().isEmpty()) {

                                if (!getStyleClass().contains("border_89d3d6"))
                                    getStyleClass().add("border_89d3d6");

                                if (!getStyleClass().contains("top_border"))
                                    getStyleClass().add("top_border");

                            }

                            if (item.getId() != INDEX_SELECTED) {


                                // A line served "later" that is still at "start" gets bg_red when
                                // its bipper is recalled and bg_dfe6e9 otherwise. Any other line
                                // is coloured by status: "start" or an unknown status gives
                                // bg_white, "pending" gives bg_orange, and "finished" gives
                                // bg_green.
                                if (item.getTimeServed() != null) {
                                    if (item.getTimeServed() != null && item.getTimeServed().equals("later") && item.getStatus().equals("start")) {

                                        if (item.isRecall_bipper()) {
                                            if (!getStyleClass().contains("bg_red"))
                                                getStyleClass().add("bg_red");
                                        } else {

                                            if (!getStyleClass().contains("bg_dfe6e9"))
                                                getStyleClass().add("bg_dfe6e9");
                                        }

                                    } else {
                                        // getStatus must not be null, since a switch on a null
                                        // String throws.
                                        switch (item.getStatus()) {
                                            case "start":
                                                if (!getStyleClass().contains("bg_white"))
                                                    getStyleClass().add("bg_white");
                                                break;
                                            case "pending":
                                                if (!getStyleClass().contains("bg_orange"))
                                                    getStyleClass().add("bg_orange");
                                                break;
                                            case "finished":
                                                if (!getStyleClass().contains("bg_green"))
                                                    getStyleClass().add("bg_green");
                                                break;
                                            default:
                                                if (!getStyleClass().contains("bg_white"))
                                                    getStyleClass().add("bg_white");
                                                break;

                                        }
                                    }

                                } else {
                                    switch (item.getStatus()) {
                                        case "start":
                                            if (!getStyleClass().contains("bg_white"))
                                                getStyleClass().add("bg_white");
                                            break;
                                        case "pending":
                                            if (!getStyleClass().contains("bg_orange"))
                                                getStyleClass().add("bg_orange");
                                            break;
                                        case "finished":
                                            if (!getStyleClass().contains("bg_green"))
                                                getStyleClass().add("bg_green");
                                            break;
                                        default:
                                            if (!getStyleClass().contains("bg_white"))
                                                getStyleClass().add("bg_white");
                                            break;
                                    }
                                }
                            }
                            // A canceled line gets bg_red in addition to any status class added
                            // above, and both stay on the row.
                            if (item.isCanceled()) {

                                if (!getStyleClass().contains("bg_red"))
                                    getStyleClass().add("bg_red");

                            }


                        } else {
                            // Empty rows get a white background without a border so the table tail
                            // looks blank.
                            if (!getStyleClass().contains("bg_white"))
                                getStyleClass().add("bg_white");

                            if (!getStyleClass().contains("border_0"))
                                getStyleClass().add("border_0");

                        }


                    }
                };
                // A click count above 1 marks a double-click. Empty rows are ignored. Every view
                // records currentLine, but only the pending view stamps time_click and changes
                // status.
                row.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (event.getClickCount() > 1 && !row.isEmpty()) {

                            LineView mLine = row.getItem();
                            currentLine = mLine;
                            if (type_orders.equals("pending")) {
                                // Stamping before the change keeps the timer from reloading until
                                // more than a whole second later.
                                time_click = new Date();
                                changeLineStatus();
                            }

                            System.out.println("mLine : " + mLine);

                        }
                    }
                });

                return row;
            }
        });


        type_order.setCellFactory(cellFactory);


        num_order.setCellFactory(cellNumFactory);


        // Parses the quantity as a number, so a non-numeric value throws NumberFormatException.
        // For example, "4" is shown in bold and "3" is shown plain.
        quantity.setCellFactory(
                new Callback<TableColumn<LineView, String>, TableCell<LineView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<LineView, String> param) {
                        final TableCell<LineView, String> cell = new TableCell<LineView, String>() {

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);


                                if (item != null && !empty) {

                                    FlowPane pane = new FlowPane();

                                    Text text = new Text();

                                    // The else branch clears the style so a reused cell that held
                                    // a large quantity loses its bold.
                                    double quantity = Double.parseDouble(item);
                                    if (quantity > 3)
                                        this.setStyle("-fx-font-weight: bold; -fx-text-fill: #cd84f1 !important;");
                                    else
                                        this.setStyle("");

                                    text.setText(item);
                                    pane.getChildren().add(text);
                                    pane.setPrefHeight(Double.NEGATIVE_INFINITY);

                                    setGraphic(text);

                                } else {
                                    setGraphic(null);
                                }
                            }
                        };
                        return cell;
                    }
                }
        );


        // Sets the selection bar colours for a focused and an unfocused table.
        tableOrders.setStyle("-fx-selection-bar: blue; -fx-selection-bar-non-focused: #7DB7F7;");


    }


    /**
     * Advances the double-clicked row one step when the printer answers. A line at "start" goes to
     * "pending" and prints one label; a line at "pending" or any other non-finished status goes to
     * "finished"; a finished line is left unchanged. Item rows follow the same steps through
     * changeStatusItem but never print. When the printer does not answer, only line rows get
     * setPrintWarning. Canceled lines are left alone.
     */
    private void changeLineStatus() {
        if (currentLine != null && !currentLine.isCanceled()) {
            LineOrder lineOrder = null;

            // An id_item of -1 marks a row that stands for a whole line rather than for one item.
            // For such a row lineOrder is set, and the print and warning steps require it.
            if (currentLine.getId_item() == -1) {

                lineOrder = currentLine.getLine();

            }

            if (Utils.isPrinterConnected(appConfig.getPrinterIpAdress())) {
                boolean print_label = false;
                Item item = null;
                if (currentLine.getId_item() != -1)
                    item = currentLine.getItem();
                String type_order_line = currentLine.getType_label();
                int num_bipper = currentLine.getBipper();
                String num_order_line = currentLine.getNum_label();
                // A null status is skipped, so the equals calls below are made only on non-null
                // values.
                if (currentLine.getStatus() != null && !currentLine.getStatus().equals("finished")) {
                    String status;
                    if (currentLine.getStatus().equals("start")) {
                        status = "pending";
                        print_label = true;
                    } else {
                        status = "finished";
                    }
                    if (currentLine.getId_item() != -1) {
                        lineService.changeStatusItem(item, status);
                    } else {
                        lineService.changeStatusLine(lineOrder, status, null, true);
                    }
                    // print_label is true only for the start-to-pending step, and lineOrder is
                    // non-null only for line rows. So a label prints for lines only.
                    if (print_label && lineOrder != null) {
                        try {
                            // Size is fixed at 1. The bipper, type and number come from the
                            // clicked LineView.
                            printLabel(lineOrder, 1, num_bipper, type_order_line, num_order_line);
                        } catch (IOException ex) {
                            Logger.getLogger(FabricationController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } else {
                if (lineOrder != null) {
                    lineService.setPrintWarning(lineOrder);
                }
            }
        }


    }

    @Override
    public void exit() {
        // Stops the JVM, which also ends the non-daemon timer thread.
        System.exit(0);
    }


    /**
     * Sends the print to a new single-thread executor so the FX thread does not wait on the
     * printer. shutdown lets the queued task finish and then ends the thread. Each call makes its
     * own executor, so two prints can run at once. Print IOExceptions are logged inside the task
     * and never reach the caller.
     */
    private void printLabel(final LineOrder line, final int size, final int bipper, final String typeOrder, final String num_order) throws IOException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                PrinterUtils pinter = new PrinterUtils();
                try {
                    pinter.printLabelKitchen(line, size, bipper, typeOrder, num_order);
                } catch (IOException ex) {
                    Logger.getLogger(FabricationController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Linear search of linesOrder that returns the first line with this id, or null when none
     * matches.
     */
    private LineOrder getLine(int id) {
        for (LineOrder lineOrder : linesOrder) {
            if (id == lineOrder.getId()) {
                return lineOrder;
            }
        }
        return null;
    }

    /**
     * Linear search of items that returns the first item with this id, or null when none matches.
     */
    private Item getItem(int idItem) {
        for (Item item : items) {
            if (idItem == item.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Runs the inherited setup first. When the screen setting check passes, it looks the screen up
     * by name and creates it if the lookup returns null. Either way the result goes into the
     * static Utils.screen.
     */
    @Override
    public void getScreen() {
        super.getScreen();
        if (appConfig.checkScreenSetting()) {
            Utils.screen = screenService.getScreenName(appConfig.getScreenName());
            if (Utils.screen == null) {
                //Ajouter le screen
                Utils.screen = screenService.addScreen(new Screens(appConfig.getScreenName()));
            }
        }
    }

    /**
     * Switches to the pending view. The timer also reads the new type_orders, so later refreshes
     * stay on this view. The date pane is hidden because only the finished view shows it.
     */
    public void loadOrderPending() {
        type_orders = "pending";
        tableOrders.getItems().clear();
        pane_date.setVisible(false);

        selectButton(btn_orders);
        deselectButton(btn_later);
        deselectButton(btn_hitorique);
        loadOrders(type_orders, true);

    }

    /**
     * Switches to the "orders_later" view with the placeholder shown while loading. Double-clicks
     * in this view do not change status.
     */
    public void loadOrderLater() {
        type_orders = "orders_later";
        tableOrders.getItems().clear();
        pane_date.setVisible(false);

        deselectButton(btn_orders);
        selectButton(btn_later);
        deselectButton(btn_hitorique);
        loadOrders(type_orders, true);
    }

    /**
     * Switches to the finished view and shows the date arrows. dateCurrent keeps the last chosen
     * day rather than going back to today.
     */
    public void loadOrderFinished() {

        type_orders = "orders_finished";
        tableOrders.getItems().clear();

        pane_date.setVisible(true);

        deselectButton(btn_orders);
        deselectButton(btn_later);
        selectButton(btn_hitorique);
        loadOrders(type_orders, true);

    }


    /**
     * Swaps text_size_12 for text_size_16 and border_0 for bottom_border plus border_3498db. The
     * contains checks keep a single copy of each added class.
     */
    private void selectButton(Button button) {

        if (button.getStyleClass().contains("text_size_12"))
            button.getStyleClass().remove("text_size_12");

        if (!button.getStyleClass().contains("text_size_16"))
            button.getStyleClass().add("text_size_16");

        if (button.getStyleClass().contains("border_0"))
            button.getStyleClass().remove("border_0");

        if (!button.getStyleClass().contains("bottom_border"))
            button.getStyleClass().add("bottom_border");

        if (!button.getStyleClass().contains("border_3498db"))
            button.getStyleClass().add("border_3498db");

    }

    /**
     * Reverses selectButton: the button goes back to text_size_12 with border_0, and the bottom
     * border classes are removed.
     */
    private void deselectButton(Button button) {


        if (button.getStyleClass().contains("text_size_16"))
            button.getStyleClass().remove("text_size_16");

        if (!button.getStyleClass().contains("text_size_12"))
            button.getStyleClass().add("text_size_12");

        if (button.getStyleClass().contains("bottom_border"))
            button.getStyleClass().remove("bottom_border");

        if (button.getStyleClass().contains("border_3498db"))
            button.getStyleClass().remove("border_3498db");

        if (!button.getStyleClass().contains("border_0"))
            button.getStyleClass().add("border_0");

    }


    /**
     * The parameter shadows the field of the same name, so the graphic goes on whichever button is
     * passed. The label takes 80% of the width and the count 20%. For example, "Au SIGNAL" with
     * size 2 shows "Au SIGNAL" and "(2)".
     */
    private void setTextButton(Button btn_orders, String text, int size) {


        GridPane paneButtonOrder = new GridPane();
        paneButtonOrder.setPrefWidth(btn_orders.getPrefWidth());
        paneButtonOrder.setPrefHeight(btn_orders.getPrefHeight());

        Label text_button_order = new Label(text);
        text_button_order.setAlignment(Pos.CENTER_RIGHT);
        text_button_order.getStyleClass().add("text_3498db");


        Label nb_order_pending = new Label("(" + size + ")");
        nb_order_pending.getStyleClass().add("text_red");
        nb_order_pending.setAlignment(Pos.CENTER_LEFT);


        text_button_order.setPrefWidth(paneButtonOrder.getPrefWidth() * 0.8);
        text_button_order.setPrefHeight(paneButtonOrder.getPrefHeight());

        nb_order_pending.setPrefWidth(paneButtonOrder.getPrefWidth() * 0.2);
        nb_order_pending.setPrefHeight(paneButtonOrder.getPrefHeight());

        paneButtonOrder.add(text_button_order, 0, 0);
        paneButtonOrder.add(nb_order_pending, 1, 0);

        btn_orders.setGraphic(paneButtonOrder);

    }

    /**
     * Whole seconds from the given millisecond stamp to now, truncated. For example, 1999 ms gives
     * 1 and 2000 ms gives 2. A stamp in the future gives a negative value.
     */
    public int getTimeElapsed(long time) {

        Date date = new Date();

        long diff = date.getTime() - time;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        return (int) seconds;


    }


    /**
     * Calendar.add rolls over month and year ends, so the last day of a month moves to the first
     * day of the next one. The label is updated at once, and the reload with placeholder is posted
     * to the FX thread.
     */
    public void increase() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(Calendar.DATE, 1);
        dateCurrent = cal.getTime();
        setDateCurrent();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                loadOrders(type_orders, true);
            }
        });
    }

    /**
     * Moves dateCurrent back one calendar day with the same rollover. The label updates at once,
     * and the reload is queued on the FX thread.
     */
    public void decrease() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateCurrent);
        cal.add(Calendar.DATE, -1);
        dateCurrent = cal.getTime();
        setDateCurrent();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                loadOrders(type_orders, true);
            }
        });
    }

    /**
     * Formats with the shared static formatter, which is only called from this controller's
     * methods.
     */
    private void setDateCurrent() {
        label_date.setText(formatterDayMonthYear.format(dateCurrent));
    }


}
