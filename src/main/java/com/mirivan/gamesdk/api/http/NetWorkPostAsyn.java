/*
 * Same flow as NetWorkAsyn, but it sends a POST through ConnectHelper.httpPostRequest with a
 * single body argument. It then maps the response string to a code for the OnRequestResult
 * listener set by setmResult, for the method named by setMethod.
 */
package com.mirivan.gamesdk.api.http;

import android.content.Context;
import android.os.AsyncTask;

import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;

public class NetWorkPostAsyn extends AsyncTask<String, Void, String> {
    private static String TAG = "NetWorkAsyn";
    private OnRequestResult mResult;
    private Context mContext;

    private String method;

    private boolean isShowDialog;

    private ConnectHelper conn = ConnectHelper.getInstance();

    public void setmResult(OnRequestResult mResult) {
        this.mResult = mResult;
    }

    public NetWorkPostAsyn(Context context) {
        mContext = context;
        isShowDialog = true;
    }

    public void setMethod(String me) {
        this.method = me;
    }

    public String getMethod() {
        return method;
    }

    @Override
    protected String doInBackground(String... params) {
        if (mContext == null) {
            // With no context the request is skipped and "10002" is returned, which becomes code
            // -2.
            return "10002";
        }
        // Only the first execute argument is sent. Calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException, and extra arguments are ignored.
        return conn.httpPostRequest(mContext, method, params[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        // Cancelled tasks return before the listener is reached.
        if (isCancelled()) {
            return;
        }
        super.onPostExecute(s);

        LogManager.d("onPostExecute method:" + method + ",s:" + s);
        if (mResult != null) {
            // "10000" or "10001" maps to -1 and "10002" maps to -2; any other response is parsed
            // for its code. The listener always receives the raw string too.
            if ("10001".equals(s) || "10000".equals(s)) {
                mResult.onRequest(method, -1, s);
            } else if ("10002".equals(s)) {
                mResult.onRequest(method, -2, s);
            } else {
                int code = JSONUtil.getJSONCode(s);
                if (mResult != null) {
                    mResult.onRequest(method, code, s);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public void setNotShow() {
        isShowDialog = false;
    }
}
