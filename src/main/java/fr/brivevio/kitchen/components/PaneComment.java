/*
 * Builds a wrapping red comment label whose height is estimated from the text's width. Comment,
 * width and height are set through the chained setters, then build measures the text, derives a
 * line count and sizes both the label and the pane from it.
 */
package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.utils.Utils;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public class PaneComment extends GridPane {
    private String comment;
    private double width;
    private double height;

    public PaneComment comment(String comment) {
        this.comment = comment;
        return this;
    }

    public PaneComment width(double width) {
        this.width = width;
        return this;
    }

    public PaneComment height(double height) {
        this.height = height;
        return this;
    }

    /**
     * Width and height must be set before this call, since both feed the size computation.
     */
    public PaneComment build(){
        double width_pane = this.width;
        
        Text mTextComment = new Text(Utils.getIntString("Text.label.comment") + " :" + comment);
        double width_text = mTextComment.getBoundsInLocal().getWidth();

        // The line count is the measured width over the pane width, rounded up: 500 px of text in
        // a 200 px pane gives 3 lines, so with height 20 the label is 60 px high.
        int number_lines = (int) Math.ceil(width_text/width_pane);

        Label label_comment = new Label(Utils.getIntString("Text.label.comment") + " :" + comment);

        label_comment.setWrapText(true);
        label_comment.setPrefHeight(height * number_lines);
        label_comment.setPrefWidth(width_pane);
        label_comment.getStyleClass().add("text_size_12");
        label_comment.getStyleClass().add("text_red");

        this.add(label_comment, 0, 0);
        this.setPrefWidth(width_pane);
        this.setPrefHeight(height * number_lines);

        return this;
    }
}
