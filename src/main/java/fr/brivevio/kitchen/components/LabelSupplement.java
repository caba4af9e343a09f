/*
 * Builds a label for one supplement of an order line, picking one of three looks from the
 * supplement's data. A non-zero flame count shows that many flame icons in a row. Otherwise, with
 * weight set, the label carries only a light or heavy icon. In every other case it shows the
 * upper-cased name, styled by the supplement's color and bold flags and by the two call flags.
 */
package fr.brivevio.kitchen.components;

import fr.brivevio.kitchen.entities.Supplement;
import fr.brivevio.kitchen.utils.Utils;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;

public class LabelSupplement extends Label {

    public LabelSupplement(Supplement supplement, boolean call_bipper, boolean line_later, boolean weight) {
        // The flame count takes priority: weight, colour and text are only looked at when it is
        // zero.
        if(supplement.getNumberFlame() == 0) {
            if(weight) {
                Image img_weight = null;
                switch(supplement.getWeight()){
                    case "light" -> img_weight = new Image(getClass().getResource("/images/light.png").toExternalForm());
                    case "heavy" -> img_weight = new Image(getClass().getResource("/images/heavy.png").toExternalForm());
                    default -> { }
                }

                // Any weight other than "light" or "heavy" leaves the label empty, with neither a
                // graphic nor text.
                if(img_weight != null) {
                    this.setPrefHeight(25d);
                    this.setPrefWidth(25d);
                    this.setGraphic(new ImageView(img_weight));
                }
            } else {
                String supplementName = supplement.printName();
                if(supplementName.startsWith("Sans ")){
                    // String.replace swaps every occurrence of "Sans" for the localized text, not
                    // only the leading one.
                    supplementName = supplementName.replace("Sans", Utils.getIntString("Text.label.Sans.Ingredient"));
                }
                this.setText(supplementName.toUpperCase());
                String style = "";
                
                
                if(supplement.getSendColor() && supplement.getColorSupplement() != null && !supplement.getColorSupplement().isEmpty()){
                    style = "-fx-background-color: " + supplement.getColorSupplement() + " !important ;";

                }


            // The bold rule is appended after any background rule, so both can apply together.
            if(supplement.getBold()){

                    style += "-fx-font-weight: bold; -fx-text-fill: red !important;";

                }   
                // With neither flag set, no inline style is applied at all.
                if(!style.isEmpty()){

                    this.setStyle(style);

                }
                
                // Italic, disabled text appears only when call_bipper is false and line_later is
                // true; every other combination gets the size-12 style class.
                if(!call_bipper && line_later) {
                    this.setFont(Font.font("Verdana", FontPosture.ITALIC, 12));
                    this.setDisable(true);
                } else {
                    this.getStyleClass().add("text_size_12");
                }
            }
        } else {
            FlowPane paneFlames = new FlowPane();

            for(int i = 0 ; i < supplement.getNumberFlame() ; i++) {
                Image img_flame = new Image(getClass().getResource("/images/flame.png").toExternalForm());
                paneFlames.getChildren().add(new ImageView(img_flame));
            }

            paneFlames.setPrefHeight(30d);
            // Each flame gets 25 px, so three flames give a 75 px wide pane.
            paneFlames.setPrefWidth(25 * supplement.getNumberFlame());

            this.setGraphic(paneFlames);
        }
    }

}
