/*
 * Starts the application on a new stage and checks the window it builds: the title, a 1400 by 800
 * scene and a SplitPane root holding two items. The left item is a ScrollPane whose content must
 * carry drag-over and drop handlers and the nodes the controller works on, found through lookup by
 * id. The right item only has to be a Parent.
 */
package com.selvatia.changeapk.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void startShowsBothLayoutsInASplitPane() throws Throwable {
        Fx.run(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            // Closing the stage in finally leaves no window behind when a check fails; the toolkit
            // keeps running because Fx has turned implicit exit off.
            try {
                assertEquals("Hello World", stage.getTitle());
                assertEquals(1400, stage.getScene().getWidth());
                assertEquals(800, stage.getScene().getHeight());
                SplitPane split = assertInstanceOf(SplitPane.class, stage.getScene().getRoot());
                assertEquals(2, split.getItems().size());
                Parent left = (Parent) assertInstanceOf(ScrollPane.class, split.getItems().get(0)).getContent();
                assertNotNull(left.getOnDragOver());
                assertNotNull(left.getOnDragDropped());
                for (String id : new String[] {"#apk_path", "#jks_path", "#decode_output"}) {
                    assertInstanceOf(TextField.class, left.lookup(id));
                }
                assertInstanceOf(TextArea.class, left.lookup("#showInfo"));
                assertNotNull(left.lookup("#properties"));
                assertNotNull(left.lookup("#icon_box"));
                assertInstanceOf(Parent.class, split.getItems().get(1));
            } finally {
                stage.close();
            }
        });
    }
}
