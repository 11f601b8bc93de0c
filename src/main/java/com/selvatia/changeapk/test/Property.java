/*
 * Builds one key/value row: a key label, a value field, a caption and a check box, which addTo
 * appends to a given HBox in that order. The value field starts read-only and becomes editable
 * only while the check box is ticked.
 */
package com.selvatia.changeapk.test;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

public class Property {
    Label keyLabel;
    Label changeTitle;
    TextField valueTextField;
    CheckBox changed;

    public Property(String key, String value) {
        keyLabel = new Label(key);
        valueTextField = new TextField(value);
        valueTextField.setEditable(false);
        valueTextField.setPrefWidth(200);

        changeTitle = new Label("是否修改: ");
        changed = new CheckBox();

        // Unticking the box locks the field again without clearing or restoring its text, so an
        // edit made while ticked stays visible.
        ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                valueTextField.setEditable(newValue);
            }
        };
        changed.selectedProperty().addListener(listener);
    }

    public void addTo(HBox pane) {
        pane.getChildren().add(keyLabel);
        pane.getChildren().add(valueTextField);
        pane.getChildren().add(changeTitle);
        pane.getChildren().add(changed);
    }

}
