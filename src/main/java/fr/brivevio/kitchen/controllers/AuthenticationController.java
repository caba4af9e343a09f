/*
 * Collects a numeric code typed on on-screen digit buttons, showing one asterisk per digit, and on
 * login compares it with the value from Utils.generatorDailyCode(). The label text and the
 * password string grow and shrink together, one character per press.
 */
package fr.brivevio.kitchen.controllers;

import fr.brivevio.kitchen.utils.Utils;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class AuthenticationController extends AbstractController {

    @FXML
    Label labelPassword;
    @FXML
    Button btn_back;
    @FXML
    Button btn_exit;

    private String password = "";

    @Override
    public void init() {
        // Icons are loaded as classpath resources and set as the button graphics.
        Image image_exit = new Image(getClass().getResource("/images/exit.png").toExternalForm());
        btn_exit.setGraphic(new ImageView(image_exit));

        Image image = new Image(getClass().getResource("/images/go_back.png").toExternalForm());
        btn_back.setGraphic(new ImageView(image));
    }
    @FXML
    private void writeNumber(ActionEvent actionEvent)
    {
        // At most seven digits are accepted, so an eighth press changes neither the label nor the
        // stored code.
        if(password.length() < 7) {
            labelPassword.setText(labelPassword.getText() + "*");
            // The digit comes from the text of whichever button fired the event, so each digit
            // button shares this one handler.
            password += ((Button) actionEvent.getSource()).getText();
        }
    }

    @FXML
    private void login(ActionEvent actionEvent)
    {
        if (labelPassword.getText().length() >= 0 && Utils.generatorDailyCode().equals(password)) {
        }
    }

    @FXML
    private void deleteNumber(ActionEvent actionEvent)
    {
        // The check is on the label, so a delete on an empty field does nothing. Otherwise one
        // asterisk and one stored character are dropped.
        if (labelPassword.getText().length() > 0) {
            labelPassword.setText(labelPassword.getText().substring(0, labelPassword.getText().length() - 1));
            password = password.substring(0, password.length() - 1);
        }

    }
    @Override
    public void exit()
    {
        // This ends the whole JVM with status 0, not only this window.
        System.exit(0);
    }
}
