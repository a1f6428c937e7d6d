/*
 * Stateless static helpers used across the SDK. They cover device and network facts, the device
 * id, manifest channel and version, MD5 signing, the query strings for requests and uploads, and
 * text formatting for display. Only getUUID touches shared state, through CommParams.UUID. The
 * rest read from the Context they are given or work on their arguments alone.
 */
package com.mirivan.gamesdk.api.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mirivan.gamesdk.api.MiriVanGameApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Utils {

    /**
     * true where AsyncTask.executeOnExecutor does not exist (before API 11)
     */
    public static boolean isChangeMethod() {
        // The check runs on the running device's version, not the one the app was built against.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isNetWorkAvaiable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A stable device id.
     */
    public static UUID getUUID(Context context) {
        // The device id is built from ANDROID_ID when it is usable. It falls back to the telephony
        // device id, and then to a random UUID, kept in CommParams.UUID so it stays the same.
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            // This one fixed ANDROID_ID value is handled the same way as a missing one.
            if ((androidID == null) || ("9774d56d682e549c".equals(androidID))) {
                String deviceID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (deviceID != null)
                    return UUID.nameUUIDFromBytes(deviceID.getBytes("utf8"));
                // CommParams.UUID is a plain static field, so this random id lasts only for the
                // life of the process.
                if (StringUtils.isBlank(CommParams.UUID))
                    CommParams.UUID = UUID.randomUUID().toString();
                return UUID.fromString(CommParams.UUID);
            } else {
                // nameUUIDFromBytes always gives the same UUID for the same bytes.
                return UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
            }
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported in Java, so this wraps a checked exception that does not
            // occur in practice.
            throw new RuntimeException(ex);
        }
    }

    /**
     * The channel named by the host app's UMENG_CHANNEL meta-data, or "".
     */
    public static String getUMENG_CHANNEL(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("UMENG_CHANNEL") != null) {
                // toString also turns numeric meta-data values, which Android stores as numbers,
                // into text.
                return appInfo.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives "".
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of source in the given charset; "" means UTF-8.
     */
    public static String MD5Encode(String source, String charsetName) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null source or an unknown charset throws inside the try, so the method returns
            // null.
            byte[] digest = md.digest(source.getBytes(StringUtils.isBlank(charsetName) ? "UTF-8" : charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte into 0 to 255, so -1 prints as "ff" and the
                // result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The GET query: method, the session s, then each parameter as p in order, all URL-encoded. A
     * null array sends no parameter; a null parameter is sent empty.
     */
    public static String requestUrl(String method, String... params) {
        // For example, requestUrl("User-userInfo", "a b") gives "method=User-userInfo&s=" followed
        // by the encoded session and then "&p=a+b", since URLEncoder writes a space as '+'.
        StringBuilder sb = new StringBuilder("method=").append(encode(method));
        sb.append("&s=").append(encode(MiriVanGameApplication.getFH_SESSION()));
        // A call with no parameters passes an empty array and also ends right after s.
        if (params != null) {
            for (String param : params) {
                sb.append("&p=").append(encode(param));
            }
        }
        return sb.toString();
    }

    /**
     * The upload query: method, the user id and the name of the file part.
     */
    public static String requestUploadUrl(String method, String uid, String name) {
        return "method=" + encode(method) + "&uid=" + encode(uid) + "&name=" + encode(name);
    }

    private static String encode(String value) {
        try {
            // null becomes "", so every key is always present, if only with an empty value.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 隐藏手机号中间四位: 13812345678 -> 138****5678
     */
    public static String dealMobile(String mobile) {
        // null and texts shorter than 11 characters come back unchanged.
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        // The first three characters are kept and everything from index 7 on; a longer text
        // therefore keeps more at the end.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * Seconds since 1970 as "yyyy-MM-dd HH:mm"; any other text is returned as it is.
     */
    public static String getDateToString(String time) {
        try {
            // Seconds are multiplied by 1000 for Date. The text is formatted in the device's
            // default time zone, so "0" shows as 1970-01-01 00:00 only in UTC. A null time also
            // ends in NumberFormatException and comes back as null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * The app's own directory on external storage, which the camera and the cropper can write, or
     * its internal one when there is no external storage.
     */
    public static File getFileDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available.
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The file path behind a file or content Uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path, so no query is needed.
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The first row's DATA column is used; an empty cursor gives null, and the cursor is
            // closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getWifiInfoName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The SSID comes as WifiInfo gives it, which may be wrapped in double quotes.
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /**
     * true while the user centre is open, so the float window must stay hidden
     */
    public static boolean checkActivityIsExit(Context context) {
        return CommParams.USERINFO_STATE;
    }

    /**
     * 折扣数字转中文: "8" -> "八折", "8.5" -> "八五折"
     */
    public static String numTOChinaNum(String num) {
        String chinaNum = "零一二三四五六七八九";
        StringBuilder sb = new StringBuilder();
        // Each digit maps to its character by index; anything else, such as the point in "8.5", is
        // dropped, and an empty text gives just 折.
        for (char c : num.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(chinaNum.charAt(c - '0'));
            }
        }
        return sb.append("折").toString();
    }
}
