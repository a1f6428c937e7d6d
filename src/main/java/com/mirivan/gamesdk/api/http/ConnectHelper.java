/*
 * Sends the SDK's HTTP requests through one HttpClient, obtained from HttpClientutil when the
 * singleton is first created. The GET and the two form-POST methods first fill CommParams.UUID and
 * CommParams.UMENG_CHANNEL from the Context if they are blank. They then build a pipe-separated
 * User-Agent from the app version, device model, SDK level, country, channel and an MD5 of the
 * UUID. httpRequest hands its response to resolve, while the POST and upload methods read their
 * own responses. Each request that is executed is aborted in a finally block.
 */
package com.mirivan.gamesdk.api.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.mirivan.gamesdk.api.MiriVanGameApplication;
import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Holds one shared HttpClient. Requests return the body, or a code string: "10000" connect
 * timeout, "10001" network failure or non-200 status, "10002" response read or parse failure (or,
 * for an upload, a file that cannot be decoded or rewritten).
 */
public class ConnectHelper {
	private static final String TAG = "ConnectHelper";
	/**
	 * Created lazily by getInstance; the private constructor also assigns the static mClient, so
	 * the client exists only after the first getInstance call.
	 */
	private static ConnectHelper mConnHelper;
	private static HttpClient mClient = null;
	private static final int REQUEST_TIME_OUT = 20000;// 20秒
	private HttpClientutil mHttpClientutil = new HttpClientutil();

	public static ConnectHelper getInstance() {

		if (mConnHelper == null)
			mConnHelper = new ConnectHelper();
		return mConnHelper;

	}

	private ConnectHelper() {
		mClient = mHttpClientutil.getHttpClient();
	}

	private static final int SET_CONNECTION_TIMEOUT = 5000;// 设置连接超时时间5秒
	private static final int SET_SOCKET_TIMEOUT = 20000;// 设置 Socket 超时时间20秒

	/**
	 * Sends a GET to a complete URL and converts the response with resolve. A connect timeout
	 * gives "10000" and any other thrown error "10001". Unlike the POST methods, it sends no
	 * Accept-Encoding header.
	 */
	public String httpRequest(Context mContext, String url) {

		String result = null;
		// Both ids must be filled before the header is built, because the header appends
		// CommParams.UUID.toString() and the channel.
		if (StringUtils.isBlank(CommParams.UUID)) {
			CommParams.UUID = Utils.getUUID(mContext).toString();
		}
		if (CommParams.UMENG_CHANNEL == null
				|| CommParams.UMENG_CHANNEL.length() == 0) {

			CommParams.UMENG_CHANNEL = Utils.getUMENG_CHANNEL(mContext);

		}
		HttpGet mGet = new HttpGet(url);
		// Fields are joined as "Market|<versionName>|<model>|Android OS|<sdk
		// int>|<country>|<channel>|<md5 of uuid>".
		StringBuilder headerBuilder = new StringBuilder("Market|").append(
				Utils.getVersionName(mContext)).append("|").append(Build.MODEL)
				.append("|").append("Android OS").append("|").append(
						Build.VERSION.SDK_INT).append("|").append(
						Locale.getDefault().getCountry()).append("|").append(
						CommParams.UMENG_CHANNEL).append("|").append(
						Utils.MD5Encode(CommParams.UUID.toString(), ""));
		String headerStr = headerBuilder.toString();
		LogManager.e("headerStr:" + headerStr);
		mGet.setHeader("User-Agent", headerStr);
		HttpResponse response = null;
		try {
			response = mClient.execute(mGet);
			result = resolve(response, mContext);
		} catch (ConnectTimeoutException e) {
			result = "10000";
			LogManager.e("错误:" + e.toString());
		} catch (ClientProtocolException e) {
			result = "10001";
			LogManager.e("错误:" + e.toString());
		} catch (IOException e) {
			LogManager.e("错误:" + e.toString());
			result = "10001";
		} catch (Exception e) {
			LogManager.e("错误:" + e.toString());
			result = "10001";
		} finally {
			// abort runs on every path, including a failed execute, so the connection held by this
			// request is released before returning.
			mGet.abort();
		}
		return result;
	}

	public String httpRequest(Context mContext, String method,
			String... params) {
		String result = null;
		// The query string from Utils.requestUrl(method, params) is appended to CommParams.PAY_URL
		// after '?', and the GET overload does the rest, so its error codes apply.
		String url = CommParams.PAY_URL + "?"
				+ Utils.requestUrl(method, params);
		LogManager.e("=============：" + url);
		return httpRequest(mContext, url);
	}

	/**
	 * 解析获得的String
	 * 
	 * @return
	 */
	public String resolve(HttpResponse response, Context mContext) {
		StringBuffer stringBuffer = new StringBuffer();
		String strResult = null;
		try {
			// Only a 200 response is read; a null response or any other status returns "10001".
			if (response != null
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null) {
					// A gzip body is decompressed and read line by line, and readLine drops line
					// terminators, so a body "a\nb" comes back as "ab".
					if (contentEncoding.getValue().equals("gzip")) {
						BufferedReader buffReader = new BufferedReader(
								new InputStreamReader(
										new GZIPInputStream(entity.getContent())));
						String tmp = null;
						while ((tmp = buffReader.readLine()) != null) {
							stringBuffer.append(tmp);
						}
						strResult = stringBuffer.toString();
						buffReader.close();
						buffReader = null;
					}
				} else {
					// Without a Content-Encoding header the entity is decoded as text, with UTF-8
					// used when the response declares no charset.
					strResult = EntityUtils.toString(entity, "UTF-8");
				}
				entity = null;
			} else {
				strResult = "10001";
			}
		} catch (ParseException e) {// 无效格式的错误
			e.printStackTrace();
			strResult = "10002";
		} catch (IOException e) {// I/O出现错误
			e.printStackTrace();
			strResult = "10002";
		} catch (OutOfMemoryError e) {// 回收资源
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = "10002";
		} finally {
			try {
				stringBuffer.delete(0, stringBuffer.length());
			} catch (Exception e) {

			}
		}
		return strResult;
	}

	public String httpPostRequest(Context mContext, String method,
			String postContent) {
		String result = null;
		String fullpath = CommParams.PAY_URL;
		HttpPost mPost = new HttpPost(fullpath);
		if (CommParams.UMENG_CHANNEL == null
				|| CommParams.UMENG_CHANNEL.length() == 0) {

			CommParams.UMENG_CHANNEL = Utils.getUMENG_CHANNEL(mContext);

		}
		if (StringUtils.isBlank(CommParams.UUID)) {
			CommParams.UUID = Utils.getUUID(mContext).toString();
		}
		StringBuilder headerBuilder = new StringBuilder("Market|").append(
				Utils.getVersionName(mContext)).append("|").append(Build.MODEL)
				.append("|").append("Android OS").append("|").append(
						Build.VERSION.SDK_INT).append("|").append(
						Locale.getDefault().getCountry()).append("|").append(
						CommParams.UMENG_CHANNEL).append("|").append(
						Utils.MD5Encode(CommParams.UUID.toString(), ""));
		String headerStr = headerBuilder.toString();
		LogManager.e("headerStr:" + headerStr);
		mPost.setHeader("User-Agent", headerStr);
		// 设置headers
		mPost.addHeader("Accept-Encoding", "gzip");
		mPost.addHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		try {
			// The signature is the MD5 of the app secret, method name, URL-encoded content, "s",
			// session, "id" and app id, concatenated in that order with no separators; for method
			// "m" and content "a b" the middle part reads "ma+bs" followed by the session.
			StringBuilder md5Source = new StringBuilder()
					.append(MiriVanGameApplication.getFH_APP_SECRET())
					.append(method)
					.append(URLEncoder.encode(postContent)).append("s")
					.append(MiriVanGameApplication.getFH_SESSION())
					.append("id")
					.append(MiriVanGameApplication.getFH_APP_ID());
			String sig = Utils.MD5Encode(md5Source.toString(), "");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 添加参数
			params.add(new BasicNameValuePair(method, URLEncoder
					.encode(postContent)));
			params.add(new BasicNameValuePair("s", MiriVanGameApplication
					.getFH_SESSION()));
			params.add(new BasicNameValuePair("id", MiriVanGameApplication
					.getFH_APP_ID()));
			params.add(new BasicNameValuePair("v", sig));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			mPost.setEntity(entity);
			HttpResponse response = null;
			try {
				response = mClient.execute(mPost);
			} catch (ConnectTimeoutException e) {
				// Unlike httpRequest, a connect timeout here yields "10001", not "10000".
				result = "10001";
			} catch (Exception e) {
				result = "10001";
			} finally {
				// The response is read in this finally block, before the outer finally aborts the
				// request. A failed execute leaves response null, so the "10001" set above is returned.
				StringBuffer stringBuffer = new StringBuffer();
				// Decoding matches resolve: gzip bodies lose their line breaks, and other bodies
				// are read as text with UTF-8 as the default charset.
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity e = response.getEntity();
					Header contentEncoding = e.getContentEncoding();
					if (contentEncoding != null) {
						if (contentEncoding.getValue().equals("gzip")) {
							BufferedReader buffReader = new BufferedReader(
									new InputStreamReader(
											new GZIPInputStream(e.getContent())));
							String tmp = null;
							while ((tmp = buffReader.readLine()) != null) {
								stringBuffer.append(tmp);
							}
							result = stringBuffer.toString();
							buffReader.close();
							buffReader = null;
						}
					} else {
						result = EntityUtils.toString(e, "UTF-8");
					}
					e = null;
				}
				response = null;
			}
		} catch (Exception e) {
			// Errors from building the form entity, or from reading the body inside the finally
			// block above, land here and also give "10001".
			result = "10001";
		} finally {
			mPost.abort();
		}
		return result;
	}

	public String httpPostLogRequest(Context mContext, String param,
			int encryptType) {

		// The return is "error" only if building the entity, executing or reading the body throws;
		// every other path, including a non-200 status, returns "success".
		String result = "success";
		String url = CommParams.LOG_POST_URL;
		HttpPost mPost = new HttpPost(url);
		if (StringUtils.isBlank(CommParams.UUID)) {

			CommParams.UUID = Utils.getUUID(mContext).toString();
		}
		if (CommParams.UMENG_CHANNEL == null
				|| CommParams.UMENG_CHANNEL.length() == 0) {

			CommParams.UMENG_CHANNEL = Utils.getUMENG_CHANNEL(mContext);

		}
		StringBuilder headerBuilder = new StringBuilder("Market|").append(
				Utils.getVersionName(mContext)).append("|").append(Build.MODEL)
				.append("|").append("Android OS").append("|").append(
						Build.VERSION.SDK_INT).append("|").append(
						Locale.getDefault().getCountry()).append("|").append(
						CommParams.UMENG_CHANNEL).append("|").append(
						Utils.MD5Encode(CommParams.UUID.toString(), ""));

		String headerStr = headerBuilder.toString();
		LogManager.e("headerStr:" + headerStr);
		mPost.setHeader("User-Agent", headerStr);
		// 设置headers
		mPost.addHeader("Accept-Encoding", "gzip");
		mPost.addHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>(3);
			// 添加参数
			params.add(new BasicNameValuePair("v", param));
			params.add(new BasicNameValuePair("s", Utils.MD5Encode(param, "")));
			params.add(new BasicNameValuePair("e", encryptType + ""));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			mPost.setEntity(entity);
			HttpResponse response = null;
			try {
				response = mClient.execute(mPost);
			} catch (ConnectTimeoutException e) {
				result = "error";
			} catch (Exception e) {
				result = "error";
			} finally {
				// The response is read here, before the outer finally aborts the request.
				StringBuffer stringBuffer = new StringBuffer();
				if (response != null
						&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity e = response.getEntity();
					Header contentEncoding = e.getContentEncoding();
					if (contentEncoding != null) {
						if (contentEncoding.getValue().equals("gzip")) {
							BufferedReader buffReader = new BufferedReader(
									new InputStreamReader(
											new GZIPInputStream(e.getContent())));
							String tmp = null;
							while ((tmp = buffReader.readLine()) != null) {
								stringBuffer.append(tmp);
							}
							result = stringBuffer.toString();
							buffReader.close();
							buffReader = null;
						}
					} else {
						result = EntityUtils.toString(e, "UTF-8");
					}
					result = "success";
					e = null;
				}
				response = null;
			}
		} catch (Exception e) {
			result = "error";
		} finally {
			mPost.abort();
		}
		return result;
	}

	public String httpUpload(Context mContext, String method,
			String uid, String path) {
		// The query comes from Utils.requestUploadUrl with the fixed arguments "0" and
		// "upload_img".
		String url = CommParams.UPLOAD_URL + "?"
				+ Utils.requestUploadUrl(method, "0", "upload_img");
		Log.v(TAG, "httpUpload url :" + url);
		String result = null;
		HttpPost mPost = new HttpPost(url);

		// 文件
		MultipartEntity reqEntity = null;
		// A non-empty path is decoded at full size, re-compressed as JPEG at quality 100 and
		// written over the same file before being attached as upload_img. A file that does not
		// decode or cannot be rewritten is not sent, and "10002" is returned. An empty path sends
		// the request with no entity.
		if (!path.equals("")) {
			File file = new File(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only fills opts with the image bounds; the second, with
			// inSampleSize 1, decodes every pixel at full size.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = false;
			Bitmap bit = BitmapFactory.decodeFile(path, opts);
			if (bit == null) {
				return "10002";
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			baos.toByteArray();
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baos.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "10002";
			}
			FileBody mFileBody = new FileBody(file);
			reqEntity = new MultipartEntity();
			reqEntity.addPart("upload_img", mFileBody);
		}
		mPost.setEntity(reqEntity);
		HttpResponse mResponse;

		try {
			mResponse = mClient.execute(mPost);
			int mStateCode = mResponse.getStatusLine().getStatusCode();
			// Only a 200 body is returned, read as text with UTF-8 as the default charset. No gzip
			// handling is applied, since this request sends no Accept-Encoding header.
			if (mStateCode == HttpStatus.SC_OK) {
				result = EntityUtils.toString(mResponse.getEntity(), "UTF-8");

			} else {
				// A non-200 status and each caught transport error, including a connect timeout,
				// give "10001".
				result = "10001";
			}

		} catch (ConnectTimeoutException e) {
			// 链接超时
			e.printStackTrace();
			result = "10001";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "10001";
		} catch (IOException e) {
			e.printStackTrace();
			result = "10001";
		} finally {
			mPost.abort();
		}
		return result;
	}
}
