/*
 * Central constants for on-device storage folders and server endpoints. Two base addresses can be
 * overridden by the recognition.baseUrl and recognition.webUrl system properties; the recognition,
 * login and record endpoints hang off the first, and the plant library API and images off the
 * second.
 */
package com.norvavik.recognitioncrops.util;

import android.os.Environment;

public class AppConfig {

    public final static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    public final static String myPhotoDir = storageRoot + "/RecoginImage/MyPhoto";

    public final static String recordDir = storageRoot + "/RecoginImage/Record";

    /**
     * Not final, but every derived URL below is built once when the class loads, so reassigning
     * this field later leaves them pointing at the old address.
     */
    public static String baseUrl = System.getProperty("recognition.baseUrl", "https://203.0.113.10:8080/recognizationSys/android");

    public static String webUrl = System.getProperty("recognition.webUrl", "https://203.0.113.10/zb-pro");

    public final static String registerUrl = baseUrl + "/register";

    public final static String fillPasswordUrl = baseUrl + "/register/fillPassword";

    public final static String loginUrl = baseUrl + "/login";

    public final static String forgetPwdUrl = baseUrl + "/forgetPwd";

    public final static String updatePwdUrl = baseUrl + "/forgetPassword/updatePwd";

    public final static String recognizeUrl = baseUrl + "/recognization";

    public final static String recordListUrl = baseUrl + "/recList";

    public final static String mapMarkerUrl = baseUrl + "/mapMarker";

    public final static String checkVersionUrl = baseUrl + "/checkVersion";

    public final static String modifyStringUrl = baseUrl + "/modifyString";

    public final static String libraryByCodeUrl = webUrl + "/index.php/Api/getLibraryByCode";

    /**
     * Ends with a slash so a bare thumbnail file name can be appended directly.
     */
    public final static String libraryImageUrl = webUrl + "/Public/library_img/";

    public final static String libraryAllUrl = webUrl + "/index.php/Api/getLibraryAll";

    public final static String libraryByNameUrl = webUrl + "/index.php/Api/getLibraryByName";
}
