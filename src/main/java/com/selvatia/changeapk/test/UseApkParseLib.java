/*
 * Reads details from one APK through the parser library's ApkFile, which the constructor opens,
 * and turns them into Property rows for the UI. readApkInfo supplies manifest fields.
 * readPlatform_Properties supplies values from the APK's .properties entries, filtered by the
 * showProperties key list that showPropertiesTest or configShowProperties must fill first. Icons
 * and properties are staged as files under a relative cacheFile directory, and exceptions that are
 * caught are printed and give null or an empty list rather than being thrown.
 */
package com.selvatia.changeapk.test;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;
import net.dongliu.apk.parser.bean.ApkSigner;
import net.dongliu.apk.parser.bean.ApkV2Signer;
import net.dongliu.apk.parser.bean.CertificateMeta;
import net.dongliu.apk.parser.bean.IconFace;
import net.dongliu.apk.parser.exception.ParserException;

import org.apache.commons.io.FileUtils;

public class UseApkParseLib {
    ApkFile apkFile = null;
    /**
     * Relative path, so the cache folder is created under whatever working directory the program
     * starts in.
     */
    private String cacheFilePath = "cacheFile/";

    /**
     * Keys that readPlatform_Properties may turn into rows; showPropertiesTest and
     * configShowProperties only append to it and never remove earlier keys.
     */
    private ArrayList<String> showProperties;
    private ArrayList<String> changedProperties;

    public UseApkParseLib(String apkFilePath) {
        showProperties = new ArrayList<>();
        changedProperties = new ArrayList<>();

        // If the file cannot be opened, apkFile stays null, and readApkInfo, readIcon and
        // readCertificationMd5 then give an empty list, null or no output.
        try {
            apkFile = new ApkFile(apkFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<Property> readApkInfo() {
        List<Property> proList = new ArrayList<Property>();
        ApkMeta meta = null;
        try {
            if (apkFile != null) meta = apkFile.getApkMeta();
        } catch (IOException | ParserException e) {
            e.printStackTrace();
        }
        // Returns an empty list when the APK could not be opened or its metadata can't be read.
        if (meta == null) return proList;

        proList.add(new Property("应用名", meta.getLabel()));
        proList.add(new Property("包名", meta.getPackageName()));
        proList.add(new Property("sdkVersion", meta.getCompileSdkVersion()));
        proList.add(new Property("minSdkVersion", meta.getMinSdkVersion()));
        proList.add(new Property("versionCode", String.valueOf(meta.getVersionCode())));
        proList.add(new Property("versionName", meta.getVersionName()));
        proList.add(new Property("targetSdkVersion", meta.getTargetSdkVersion()));
        return proList;
    }

    public List<Property> readPlatform_Properties(String... propertyPath) {
        List<Property> proList = new ArrayList<>();

        try {
            // All given entries are concatenated into one temp file, which is deleted first
            // because the writes below append. When a key appears in several entries,
            // Properties.load keeps the value it reads last.
            File file = createFile(cacheFilePath + "property.properties");
            if (file.exists()) {
                FileUtils.delete(file);
            }
            for (String path : propertyPath) {
                byte[] data = apkFile.getFileData(path);
                try (BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(file, true))) {
                    writer.write(data, 0, data.length);
                    // An entry's last line must not run into the next entry's first line.
                    writer.write('\n');
                }
            }

            Properties prop = new Properties();
            try (FileInputStream input = new FileInputStream(file)) {
                prop.load(input);
            }
            // Keys come out in no particular order, and only whitelisted ones become rows, so a
            // whitelisted key missing from every entry simply gives no row.
            Enumeration<?> keys = prop.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                System.out.println("key: " + key);
                if (showProperties.contains(key)) {
                    proList.add(new Property(key, prop.getProperty(key)));
                }
            }
            // Reached only when no IOException occurred; otherwise the file stays until the next
            // call deletes it before writing.
            FileUtils.delete(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return proList;
    }

    public ImageView readIcon() {
        if (apkFile == null) return null;
        try {
            List<IconFace> iconList = apkFile.getAllIcons();
            // Only the first icon is used, and an APK without one gives null.
            if (iconList.isEmpty()) return null;
            IconFace iconFace = iconList.get(0);
            // The extension keeps its dot, e.g. "res/mipmap/ic.png" gives ".png" and a cache file
            // named app_icon.png.
            String suffix = iconFace.getPath().substring(iconFace.getPath().lastIndexOf("."));
            File iconFile = createFile(cacheFilePath + "app_icon" + suffix);
            System.out.println("icon file name: " + iconFile.getName());
            try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(iconFile))) {
                output.write(iconFace.getData());
            }
            // The image is decoded from the cache file just written, which the next icon with the
            // same extension overwrites.
            try (FileInputStream input = new FileInputStream(iconFile)) {
                Image image = new Image(input);
                return new ImageView(image);
            }
        } catch (IOException | ParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prints certificate MD5 digests to standard output and returns nothing.
     */
    public void readCertificationMd5() {
        if (apkFile == null) return;
        //v1 证书读取
        try {
            // v1 signers are tried first, and v2 only when the v1 list is null or empty. For v1,
            // only the first certificate of the first signer is printed.
            List<ApkSigner> signers = apkFile.getApkSingers();
            System.out.println("v1 certification data");
            if (signers != null && !signers.isEmpty()) {
                System.out.println(signers.get(0).getCertificateMetas().get(0).getCertMd5());
            } else {
                System.out.println("v2 certification data");
                // In the v2 case every certificate of every signer is printed.
                for (ApkV2Signer v2Signer : apkFile.getApkV2Singers()) {
                    for (CertificateMeta meta : v2Signer.getCertificateMetas()) {
                        System.out.println(meta.getCertMd5());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates any missing parent folders and an empty file. A failed mkdirs or createNewFile is
     * only printed, and the File is returned either way, so the caller's first write is where that
     * failure shows.
     */
    private File createFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                System.out.println(file.getParent() + "创建失败");
            }
        }
        if (!file.exists()) {
            if (!file.createNewFile()) {
                System.out.println(file.getName() + "创建失败");
            }
        }
        return file;
    }

    public void configShowProperties(File proFile) {
        // Files whose name does not end in .properties are reported on standard output and leave
        // the key list unchanged.
        if (proFile != null && !proFile.getName().endsWith(".properties")) {
            showErrorInfo(proFile.getName() + " 不合法");
            return;
        }

        Properties properties = new Properties();
        try (FileInputStream input = new FileInputStream(proFile)) {
            properties.load(input);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the keys are kept and their values in the config file are ignored; a failed load
        // adds no keys.
        Enumeration<?> keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            showProperties.add(key);
        }
    }

    /**
     * Appends a fixed set of eight keys to the whitelist, and each call appends them again.
     */
    public void showPropertiesTest() {
        showProperties.add("Xl_Channel");
        showProperties.add("Extend1");
        showProperties.add("Extend3");
        showProperties.add("AppId");
        showProperties.add("AppKey");
        showProperties.add("CCHId");
        showProperties.add("tiktok_AppName");
        showProperties.add("tiktok_AppId");
    }

    private void showErrorInfo(String info) {
        System.out.println(info);
    }

    /**
     * Opens the APK as a plain zip and lists entry names in zip order, e.g.
     * "assets/config.properties". On an I/O error it returns the names found so far.
     */
    public List<String> getPropertiesFileFromApk(String apkPath) {
        List<String> names = new ArrayList<>();

        try (ZipFile zipFile = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".properties")) {
                    names.add(entry.getName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

}
