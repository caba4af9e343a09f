package fr.brivevio.kitchen.components;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

/**
 * Shows an image fitted to width x height. When the image is null or failed to load, it shows the
 * text instead if show_text is set. When selected, image_selected is laid over the image.
 */
public class LabelImage extends Label {

    public LabelImage(Image image, Image image_selected, String text, double width, double height, boolean selected, boolean show_text) {
        this.setPrefWidth(width);
        this.setPrefHeight(height);
        this.setAlignment(Pos.CENTER);

        if (image != null && !image.isError()) {
            ImageView imageView = new ImageView(image);
            imageView.setFitWidth(width);
            imageView.setFitHeight(height);
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);

            if (selected && image_selected != null) {
                ImageView imageViewSelected = new ImageView(image_selected);
                imageViewSelected.setFitWidth(width);
                imageViewSelected.setFitHeight(height);
                imageViewSelected.setPreserveRatio(true);
                this.setGraphic(new StackPane(imageView, imageViewSelected));
            } else {
                this.setGraphic(imageView);
            }
        } else if (show_text) {
            this.setText(text);
            this.setWrapText(true);
            this.setTextAlignment(TextAlignment.CENTER);
        }
    }
}
