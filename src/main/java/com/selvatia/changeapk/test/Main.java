/*
 * Starts the JavaFX application. It loads two FXML layouts from resources next to this class and
 * shows them side by side in a 1400 by 800 split pane.
 */
package com.selvatia.changeapk.test;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.stage.Stage;

public class Main extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception {
        Parent left = FXMLLoader.load(getClass().getResource("sample_left.fxml"));
        Parent right = FXMLLoader.load(getClass().getResource("sample_right.fxml"));

        ScrollPane sp = new ScrollPane();
        // Only the left layout is wrapped in a scroll pane with an always-visible vertical bar, so
        // it can scroll when it is taller than the window.
        sp.setContent(left);

        sp.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);

        SplitPane splitPane = new SplitPane();
        splitPane.getItems().addAll(sp,right);

        primaryStage.setTitle("Hello World");
        primaryStage.setScene(new Scene(splitPane, 1400, 800));
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
