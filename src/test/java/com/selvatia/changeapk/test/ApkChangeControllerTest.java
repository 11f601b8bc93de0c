/*
 * Drives the controller built from sample_left.fxml with mocked drag events and checks the fields,
 * property rows, icon box and printed log that result. Each test runs its body on the JavaFX
 * thread through Fx.run, gets a fresh controller from load(), feeds it drop events made by drag(),
 * and reads the rows back through rows(), which pairs each Property's key label with its value
 * field. Several tests drop demo.apk first, so a later drop must replace what the earlier one
 * showed rather than add to it. zip() builds small archives for the inputs that demo.apk does not
 * cover.
 */
package com.selvatia.changeapk.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the window's jobs through sample_left.fxml and the controller it makes.
 *
 * <p>src/test/resources/demo.apk was built with Debian's aapt from a manifest (package
 * com.example.demo, versionCode 7, versionName 1.2.3, minSdkVersion 21, targetSdkVersion 30,
 * label "Demo App" from res/values/strings.xml, a 16x16 PNG icon in res/drawable) and two assets:
 * a.properties (AppId=1, Extend1=first, Other=hidden) and b.properties (AppId=2, CCHId=77), in
 * that zip order; then signed v1 with a keytool RSA key (alias demo, CN=Demo) and jarsigner.
 */
class ApkChangeControllerTest {
    /**
     * Absolute, so the expected apk_path text and the output folder derived from it can be
     * compared as exact strings; it is resolved against the working directory the tests run from.
     */
    static final String APK = new File("src/test/resources/demo.apk").getAbsolutePath();

    /**
     * Each call parses the FXML again, so no two tests share a controller or its nodes; the
     * returned controller is the instance the loader created and injected.
     */
    static ApkChangeController load() throws Exception {
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("sample_left.fxml"));
        loader.load();
        return loader.getController();
    }

    /**
     * The dragboard reports exactly the given files; with no arguments hasFiles() is false and the
     * event carries no files. Set.of spreads the TransferMode.ANY array, so the dragboard offers
     * copy, move and link, and an accept call on the event can succeed whichever of these modes it
     * asks for.
     */
    static DragEvent drag(File... files) {
        Dragboard dragboard = mock(Dragboard.class);
        when(dragboard.hasFiles()).thenReturn(files.length > 0);
        when(dragboard.getFiles()).thenReturn(List.of(files));
        when(dragboard.getTransferModes()).thenReturn(Set.of(TransferMode.ANY));
        return new DragEvent(null, null, DragEvent.ANY, dragboard, 0, 0, 0, 0, TransferMode.COPY,
                null, null, null);
    }

    /**
     * Keeps proList order, so tests can check rows by position or, through a set, ignore it.
     */
    static List<String> rows(ApkChangeController controller) {
        List<String> rows = new ArrayList<>();
        for (Property p : controller.proList) {
            rows.add(p.keyLabel.getText() + "=" + p.valueTextField.getText());
        }
        return rows;
    }

    /** Writes a plain zip of the given entry names and texts. */
    static File zip(Path file, String... namesAndTexts) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            // Arguments alternate name and text; an odd count throws
            // ArrayIndexOutOfBoundsException once the last name's entry has been opened.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                // ISO-8859-1 writes one byte per character; the entries use ZipOutputStream's
                // default DEFLATED method, so their data is compressed.
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return file.toFile();
    }

    /**
     * isAccepted reports whether onDragOver accepted a transfer mode on that event: it must for a
     * drag carrying demo.apk and must not for one carrying no files.
     */
    @Test
    void dragOverAcceptsOnlyFiles() throws Throwable {
        Fx.run(() -> {
            ApkChangeController controller = load();
            DragEvent files = drag(new File(APK));
            controller.onDragOver(files);
            assertTrue(files.isAccepted());
            DragEvent text = drag();
            controller.onDragOver(text);
            assertFalse(text.isAccepted());
        });
    }

    /**
     * After one drop of demo.apk, decode_output is the path minus its 4-character ".apk" plus a
     * separator, so /x/demo.apk gives /x/demo/. The first seven rows come from the manifest in
     * this order, every row needs its own node under properties, and the icon box's first child
     * must be an ImageView of the 16-pixel-wide icon.
     */
    @Test
    void droppingAnApkShowsItsPathsValuesAndIcon() throws Throwable {
        Fx.run(() -> {
            ApkChangeController controller = load();
            controller.onDragDropped(drag(new File(APK)));
            assertEquals(APK, controller.apk_path.getText());
            assertEquals(APK.substring(0, APK.length() - 4) + File.separator, controller.decode_output.getText());
            assertEquals(List.of("应用名=Demo App", "包名=com.example.demo", "sdkVersion=29", "minSdkVersion=21",
                    "versionCode=7", "versionName=1.2.3", "targetSdkVersion=30"), rows(controller).subList(0, 7));
            assertEquals(rows(controller).size(), controller.properties.getChildren().size());
            assertEquals(16, assertInstanceOf(ImageView.class, controller.icon_box.getChildren().get(0)).getImage().getWidth());
        });
    }

    /**
     * Two drops must still give 10 rows, the 7 manifest rows plus 3 asset keys, with 10 row nodes
     * and one icon, so each drop clears the last one's rows and icon. Other is filtered out, and
     * AppId shows 2 because b.properties follows a.properties in the zip and its value wins.
     */
    @Test
    void propertiesRowsFollowTheFilterTheLaterEntryAndTheLastDrop() throws Throwable {
        Fx.run(() -> {
            ApkChangeController controller = load();
            controller.onDragDropped(drag(new File(APK)));
            controller.onDragDropped(drag(new File(APK)));
            List<String> rows = rows(controller);
            assertEquals(10, rows.size());
            assertTrue(rows.containsAll(List.of("AppId=2", "Extend1=first", "CCHId=77")), rows.toString());
            assertFalse(rows.contains("Other=hidden"));
            assertEquals(10, controller.properties.getChildren().size());
            assertEquals(1, controller.icon_box.getChildren().size());
        });
    }

    /**
     * Each file is dropped straight after demo.apk, so a row or icon still present afterwards
     * would come from that earlier drop. text.apk is not a zip, damaged.apk holds a manifest entry
     * that cannot be inflated, and plain.apk is a valid zip with no manifest; only plain.apk may
     * yield rows, and none may yield an icon.
     */
    @Test
    void droppingAFileThatIsNoReadableApkShowsWhatCanBeRead(@TempDir Path dir) throws Throwable {
        File text = Files.writeString(dir.resolve("text.apk"), "not a zip").toFile();
        File damaged = zip(dir.resolve("damaged.apk"), "AndroidManifest.xml", "x".repeat(100));
        byte[] bytes = Files.readAllBytes(damaged.toPath());
        // past the 30-byte local header, the 19-byte name and the extra field: an invalid deflate block
        bytes[30 + 19 + bytes[28]] = (byte) 0xFF;
        Files.write(damaged.toPath(), bytes);
        // no manifest, and entries that do not end with a line break
        File plain = zip(dir.resolve("plain.apk"), "a.properties", "AppId=1", "b.properties", "CCHId=77");
        Fx.run(() -> {
            ApkChangeController controller = load();
            for (File apk : new File[] {text, damaged, plain}) {
                controller.onDragDropped(drag(new File(APK)));
                controller.onDragDropped(drag(apk));
                assertEquals(apk.getPath(), controller.apk_path.getText());
                // Set.copyOf ignores row order; for text.apk and damaged.apk the expected set is
                // empty, so no row of demo.apk may survive.
                assertEquals(apk == plain ? Set.of("AppId=1", "CCHId=77") : Set.of(), Set.copyOf(rows(controller)));
                assertEquals(rows(controller).size(), controller.properties.getChildren().size());
                assertTrue(controller.icon_box.getChildren().isEmpty());
            }
        });
    }

    /**
     * A .jks path fills jks_path and a folder fills decode_output; a .txt drop afterwards must
     * change neither, and apk_path stays empty because no APK was dropped.
     */
    @Test
    void droppingAKeystoreOrFolderFillsItsField(@TempDir Path folder) throws Throwable {
        Fx.run(() -> {
            ApkChangeController controller = load();
            controller.onDragDropped(drag(new File("/keys/release.jks")));
            assertEquals("/keys/release.jks", controller.jks_path.getText());
            controller.onDragDropped(drag(folder.toFile()));
            assertEquals(folder.toString(), controller.decode_output.getText());
            controller.onDragDropped(drag(new File("/keys/notes.txt")));
            assertEquals("/keys/release.jks", controller.jks_path.getText());
            assertEquals(folder.toString(), controller.decode_output.getText());
            assertEquals("", controller.apk_path.getText());
        });
    }

    /**
     * The value field is taken from the row's HBox, its second child, so the check is on the node
     * on screen. It starts read-only, ticking the row's changed box makes it editable, and
     * unticking locks it again.
     */
    @Test
    void tickingARowMakesItsValueEditable() throws Throwable {
        Fx.run(() -> {
            ApkChangeController controller = load();
            controller.onDragDropped(drag(new File(APK)));
            HBox row = (HBox) controller.properties.getChildren().get(0);
            TextField value = (TextField) row.getChildren().get(1);
            assertFalse(value.isEditable());
            controller.proList.get(0).changed.setSelected(true);
            assertTrue(value.isEditable());
            controller.proList.get(0).changed.setSelected(false);
            assertFalse(value.isEditable());
        });
    }

    /**
     * Row 5 is versionName by the order the drop test asserts. decodeApk must print each row's key
     * with its selected or unselected state and a change line for the ticked row, then leave
     * "检查修改" in showInfo. No output may contain "Label@", which is what printing a Label object
     * itself instead of its text would produce.
     */
    @Test
    void decodeLogsEachRowAndTheTickedChange() throws Throwable {
        String printed = Fx.printed(() -> {
            ApkChangeController controller = load();
            controller.onDragDropped(drag(new File(APK)));
            Property versionName = controller.proList.get(5);
            versionName.changed.setSelected(true);
            versionName.valueTextField.setText("2.0");
            controller.decodeApk();
            assertEquals("检查修改", controller.showInfo.getText());
        });
        assertTrue(printed.contains("versionName--selected"), printed);
        assertTrue(printed.contains("change versionName to 2.0"), printed);
        assertTrue(printed.contains("包名--unselected"), printed);
        assertFalse(printed.contains("Label@"), printed);
    }
}
