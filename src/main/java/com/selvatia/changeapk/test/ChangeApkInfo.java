package com.selvatia.changeapk.test;

import javafx.scene.control.TextArea;

/**
 * Holds the text area that the changes are reported in.
 */
public class ChangeApkInfo {
    TextArea showInfo;

    public void setAlertTextField(TextArea showInfo) {
        this.showInfo = showInfo;
    }
}
