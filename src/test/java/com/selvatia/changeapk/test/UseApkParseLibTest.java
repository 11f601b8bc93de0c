/*
 * Calls UseApkParseLib on demo.apk, on demo-v2.apk and on a file that is not an APK, checking what
 * readCertificationMd5 prints, and checks how a keys file changes the rows readPlatform_Properties
 * returns. Output is captured through Fx.printed; the v1 test turns the platform line separator
 * into \n before comparing exactly.
 */
package com.selvatia.changeapk.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The public calls of UseApkParseLib on the committed APKs. demo-v2.apk is demo.apk before
 * jarsigner, signed with the same key by Debian's apksigner (--v1-signing-enabled false
 * --min-sdk-version 24). `keytool -exportcert -alias demo | md5sum` gives the certificate's MD5.
 */
class UseApkParseLibTest {
    /**
     * Lowercase hex, as md5sum prints it; both APKs carry the same certificate, so both signing
     * tests look for this value.
     */
    static final String CERT_MD5 = "9e85433478a85a29babe2e49f1fd9d2d";

    @Test
    void v1SignedApkPrintsItsCertificateMd5() throws Throwable {
        String printed = Fx.printed(() -> new UseApkParseLib(ApkChangeControllerTest.APK).readCertificationMd5());
        assertEquals("v1 certification data\n" + CERT_MD5 + "\n", printed.replace(System.lineSeparator(), "\n"));
    }

    @Test
    void v2OnlySignedApkPrintsItsV2CertificateMd5() throws Throwable {
        String apk = new File("src/test/resources/demo-v2.apk").getAbsolutePath();
        String printed = Fx.printed(() -> new UseApkParseLib(apk).readCertificationMd5());
        assertTrue(printed.contains("v2 certification data"), printed);
        assertTrue(printed.contains(CERT_MD5), printed);
    }

    @Test
    void aFileThatIsNoApkPrintsNoCertificate() throws Throwable {
        // pom.xml is not a zip, so nothing at all may be printed.
        assertEquals("", Fx.printed(() -> new UseApkParseLib("pom.xml").readCertificationMd5()));
    }

    @Test
    void configuredKeysJoinTheFilterAndOtherFileNamesAreRejected(@TempDir Path dir) throws Throwable {
        UseApkParseLib lib = new UseApkParseLib(ApkChangeControllerTest.APK);
        List<String> entries = lib.getPropertiesFileFromApk(ApkChangeControllerTest.APK);
        Path txt = Files.writeString(dir.resolve("keys.txt"), "Other=\n");
        String printed = Fx.printed(() -> lib.configShowProperties(txt.toFile()));
        assertTrue(printed.contains("keys.txt 不合法"), printed);
        assertTrue(lib.readPlatform_Properties(entries.toArray(new String[0])).isEmpty());

        Path keys = Files.writeString(dir.resolve("keys.properties"), "Other=\n");
        lib.configShowProperties(keys.toFile());
        List<Property> rows = lib.readPlatform_Properties(entries.toArray(new String[0]));
        assertEquals(1, rows.size());
        assertEquals("Other", rows.get(0).keyLabel.getText());
        assertEquals("hidden", rows.get(0).valueTextField.getText());
    }
}
