/*
 * Drives a JavaFX view for inspecting an APK. A dropped file goes by type into the APK, keystore
 * or output path field, and an APK drop also loads its details through UseApkParseLib. The
 * manifest fields and the whitelisted keys from the APK's .properties entries become Property
 * rows, shown together with the first icon. The rows stay in proList, so decodeApk can later print
 * to standard output which rows are ticked and their current values.
 */
package com.selvatia.changeapk.test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ApkChangeController {
    @FXML
    VBox root;
    @FXML
    TextField apk_path, jks_path, decode_output;
    @FXML
    TextArea showInfo;
    @FXML
    VBox properties;
    @FXML
    VBox icon_box;

    /**
     * One ChangeApkInfo is shared across calls, and decodeApk hands it the status text area only
     * while its showInfo is still null.
     */
    ChangeApkInfo changer = new ChangeApkInfo();

    /**
     * Holds the rows built by the latest readApkInfo and stays null until the first APK is
     * dropped, which decodeApk checks for.
     */
    List<Property> proList;
    Map<String, String> oldProperties;

    public void decodeApk() {
        if (changer.showInfo == null) {
            changer.setAlertTextField(showInfo);
        }
        if (showInfo != null) {
            showInfo.setText("检查修改");
        }
        if (proList != null) {
            for (Property p : proList) {
                if (p.changed.isSelected()) {
                    System.out.println(p.keyLabel.getText() + "--selected");
                    System.out.println("change " + p.keyLabel.getText() + " to " + p.valueTextField.getText());
                } else {
                    System.out.println(p.keyLabel.getText() + "--unselected");
                }
            }
        }
    }

    private void addProperty(String key, String value) {
        HBox box = new HBox();
        Property property = new Property(key, value);
        property.addTo(box);
    }

    /**
     * Accepts copy or move only for drags that carry files and did not start from this root node,
     * and consumes the event either way.
     */
    public void onDragOver(DragEvent dragEvent) {
        if (dragEvent.getGestureSource() != root && dragEvent.getDragboard().hasFiles()) {
            dragEvent.acceptTransferModes(TransferMode.COPY_OR_MOVE);
        }
        dragEvent.consume();
    }

    public void onDragDropped(DragEvent dragEvent) {
        System.out.println("onDragDropped");
        Dragboard dragboard = dragEvent.getDragboard();
        if (dragboard.hasFiles()) {
            // Only the first dropped file is used. The APK test checks for a path ending in "apk"
            // without a dot, and the keystore test checks for a name ending in "jks". A directory
            // that matches neither becomes the output folder.
            File dragFile = dragboard.getFiles().get(0);
            String filePath = dragFile.getPath();
            if (filePath.endsWith("apk")) {
                apk_path.setText(filePath);
                // Every ".apk" becomes a separator, e.g. "/a/game.apk" becomes "/a/game/".
                decode_output.setText(filePath.replace(".apk", File.separator));

                readApkInfo(apk_path.getText());
            } else if (dragFile.getName().endsWith("jks")) {
                jks_path.setText(filePath);
            } else if (dragFile.isDirectory()) {
                decode_output.setText(dragFile.getPath());
            }


        }
    }

    private void readApkInfo(String apkPath) {
        UseApkParseLib readApk = new UseApkParseLib(apkPath);

        // Old rows and the old icon are cleared only when the properties box already has children,
        // so a new drop replaces the last APK's data instead of appending to it.
        if (properties.getChildren().size() > 0) {
            System.out.println("clear data");
            properties.getChildren().clear();
            proList.clear();

            icon_box.getChildren().clear();
        }
        ScrollPane sp = new ScrollPane();
        sp.setContent(properties);

        sp.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
        VBox.setVgrow(sp, Priority.ALWAYS);

        // The key whitelist must be filled before readPlatform_Properties runs, since that method
        // keeps only keys found in it.
        readApk.showPropertiesTest();

        proList = new ArrayList<Property>();
        proList.addAll(readApk.readApkInfo());

        // All .properties entries are merged into one set of rows, and when there are none only
        // the manifest rows appear.
        List<String> propertiesNames = readApk.getPropertiesFileFromApk(apkPath);
        if (propertiesNames != null && propertiesNames.size() > 0) {
            proList.addAll(readApk.readPlatform_Properties(propertiesNames.toArray(new String[0])));
        } else {
            System.out.println("propertiesNames is null or empty");
        }

        for (Property p : proList) {
            HBox b = new HBox();
            b.setSpacing(5);
            p.addTo(b);
            properties.getChildren().add(b);
        }
        ImageView icon = readApk.readIcon();
        if (icon != null) {
            icon_box.getChildren().add(icon);
        }
    }
}
