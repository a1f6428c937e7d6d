/*
 * Runs a GET for the URL in args[0] through the shared ConnectHelper on a background thread. Then,
 * on the UI thread, it reports to OnRequestResult a code derived from the response text.
 */
package com.mirivan.gamesdk.api.http;

import android.content.Context;
import android.os.AsyncTask;

import com.mirivan.gamesdk.api.util.JSONUtil;

public class HttpNetWorkAsyn extends AsyncTask<String, Void, String> {
	private static String TAG = "NetWorkAsyn";
	private ConnectHelper conn = ConnectHelper.getInstance();
	private Context mContext;
	private OnRequestResult mResult;

	/**
	 * The listener is read in onPostExecute, so it must be set before the task finishes; if it is
	 * null, the result is dropped.
	 */
	public void setmResult(OnRequestResult mResult) {
		this.mResult = mResult;
	}

	public HttpNetWorkAsyn(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected String doInBackground(String... args) {
		if (mContext == null)
			return "10002"; // mContext为null
		return conn.httpRequest(mContext, args[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String resultContent) {
		if (isCancelled())
			return;

		super.onPostExecute(resultContent);
		if (mResult != null) {
			// Transport codes map to -1, and "10002" (also returned when no Context was given)
			// maps to -2. Any other text maps to the code JSONUtil extracts from it, and the raw
			// text is passed on in each case.
			if ("10001".equals(resultContent) || "10000".equals(resultContent)) {
				// 网络连接错误
				mResult.onRequest(null, -1, resultContent);
			} else if ("10002".equals(resultContent)) {
				// 服务器响应错误
				mResult.onRequest(null, -2, resultContent);
			} else {
				int code = JSONUtil.getJSONCode(resultContent);

				if (mResult != null) {
					mResult.onRequest(null, code, resultContent);
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
