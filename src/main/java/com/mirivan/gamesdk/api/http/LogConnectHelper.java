/*
 * Sends usage log events to a remote endpoint as fire-and-forget HTTP GET requests. sendLog
 * gathers a hashed device id, a model and OS string and the Wi-Fi MAC, URL-encodes the caller's
 * fields, and builds a query string in requestUrl. It appends that string to CommParams.LOG_URL
 * and hands the URL to a LogThread on a new thread. The worker skips the call when Utils reports
 * no network; otherwise it uses one lazily built HttpClient shared by all instances and threads.
 * Callers get no result or error back.
 */
package com.mirivan.gamesdk.api.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class LogConnectHelper {
    private static final String TAG = "LogConnectHelper";
    /**
     * Sent as the fixed value of the "source" query parameter on every log request.
     */
    private static final String SOURCE = "3";

    private Context mContext;
    /**
     * Static, so every LogConnectHelper and every LogThread share one client, built on first use
     * by getHttpClient.
     */
    private static HttpClient mClient = null;
    /**
     * Cached by getInstance; the helper keeps the Context from the first call.
     */
    private static LogConnectHelper mInstance;

    public LogConnectHelper(Context context) {
        mContext = context;
    }

    /**
     * 获取mac地址
     */
    private String getMacAddress() {
        // The WifiInfo value replaces this initial empty string. If it is null, the string
        // concatenation into deviceFlag yields the text "null".
        String macAdd = "";
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        macAdd = info.getMacAddress();

        Log.i("text", "手机macAdd:" + macAdd);
        return macAdd;
    }

    /**
     * Same as the five-argument overload, with behavior sent as an empty string.
     */
    public void sendLog(String action, String status, String app_id, String comment) {
        sendLog(action, status, app_id, "", comment);
    }

    public void sendLog(String action, String status, String app_id, String behavior, String comment) {
        // If the package lookup fails, appInfo stays null, the trace is printed, and the log is
        // still sent.
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        UUID deviceUuid = Utils.getUUID(mContext);
        // This hash of the stored UUID is sent as client_id and also starts deviceFlag.
        String device_id = Utils.MD5Encode(deviceUuid.toString(), "");
        String device_model = Build.MODEL + " android" + " " + Build.VERSION.RELEASE;
        // The values passed in and the model string are URL-encoded here. For example, "Pixel 5
        // android 13" becomes "Pixel+5+android+13". If encoding throws, the raw values are still
        // sent.
        try {
            // A null argument makes URLEncoder throw NullPointerException, and this catch does not
            // handle that, so all four caller strings must be non-null.
            action = URLEncoder.encode(action, "UTF-8");
            device_model = URLEncoder.encode(device_model, "UTF-8");
            status = URLEncoder.encode(status, "UTF-8");
            app_id = URLEncoder.encode(app_id, "UTF-8");
            behavior = URLEncoder.encode(behavior, "UTF-8");
            comment = URLEncoder.encode(comment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // deviceFlag is built after the encoding step, so it goes into the URL exactly as
        // concatenated.
        String deviceFlag = device_id + getMacAddress();
        String params = requestUrl(device_id, action, device_model, status, app_id, behavior, comment, deviceFlag);
        String url = CommParams.LOG_URL + "?" + params;
        // Each call starts its own thread, so separate events have no guaranteed send order.
        LogThread logThread = new LogThread(url, mContext);
        Thread threadLog = new Thread(logThread);
        threadLog.start();

    }

    private String requestUrl(String device_id, String action, String device_model, String status,
                              String app_id, String behavior, String comment, String deviceFlag) {
        // Parameters are appended in a fixed order, for example
        // "source=3&action=login&client_id=<hash>&..." for action "login". Values go in as given,
        // so callers must pass them already encoded. client_ver comes straight from
        // Utils.getVersionName.
        StringBuffer sb = new StringBuffer();
        sb = sb.append("source=");
        sb = sb.append(SOURCE);
        sb = sb.append("&action=");
        sb = sb.append(action);
        sb = sb.append("&client_id=");
        sb = sb.append(device_id);
        sb = sb.append("&client_ver=");
        sb = sb.append(Utils.getVersionName(mContext));
        sb = sb.append("&os=");
        sb = sb.append(device_model);
        sb = sb.append("&app_id=");
        sb = sb.append(app_id);
        sb = sb.append("&status=");
        sb = sb.append(status);
        sb = sb.append("&deviceFlag=");
        sb = sb.append(deviceFlag);
        sb = sb.append("&behavior=");
        sb = sb.append(behavior);
        sb = sb.append("&comment=");
        sb = sb.append(comment);
        return sb.toString();
    }

    /**
     * The method is synchronized on the class, so concurrent first calls build only one client.
     * The ThreadSafeClientConnManager lets several LogThreads run requests on that client at once.
     */
    private static synchronized HttpClient getHttpClient() {
        if (null == mClient) {
            HttpParams mParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(mParams, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(mParams, true);
            HttpProtocolParams.setUserAgent(mParams,
                    "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager conManager = new ThreadSafeClientConnManager(mParams, schReg);
            mClient = new DefaultHttpClient(conManager, mParams);
        }
        return mClient;
    }

    /**
     * Carries one finished URL to a background thread and performs a single GET with it.
     */
    private class LogThread implements Runnable {
        String url = "";
        Context c;

        private LogThread(String u, Context c) {
            this.url = u;
            this.c = c;
        }

        public void run() {
            // Without a network the event is dropped; it is not queued or retried.
            if (!Utils.isNetWorkAvaiable(c)) {
                return;
            }
            // Reassigns the shared static field with the same client that getHttpClient holds.
            mClient = getHttpClient();
            HttpGet mGet = null;
            String result = null;
            try {
                mGet = new HttpGet(url);
                HttpResponse response = mClient.execute(mGet);
                int code = response.getStatusLine().getStatusCode();
                if (code == HttpStatus.SC_OK) {
                    // The body is read only on status 200. The string stays in a local variable,
                    // so non-200 responses and bodies never reach any caller.
                    result = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            } catch (ConnectTimeoutException e) {

            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            } finally {
                // abort runs after success and failure alike, so the request does not keep holding
                // its connection in the shared manager.
                if (mGet != null)
                    mGet.abort();
            }

        }

    }

    /**
     * The instance is created lazily. Contexts passed on later calls are ignored once it exists.
     */
    public static LogConnectHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LogConnectHelper(context);
        }
        return mInstance;
    }

}
