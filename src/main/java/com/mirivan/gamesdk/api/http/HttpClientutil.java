/*
 * Every call builds new parameters, a new scheme registry and a new connection manager. Each
 * returned client therefore has its own connection pool, and clients from separate calls share
 * nothing. A caller that wants connections reused must keep the client it gets rather than call
 * again for every request.
 */
package com.mirivan.gamesdk.api.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the shared client of ConnectHelper the way LogConnectHelper builds its own: HTTP/1.1,
 * UTF-8, http and https schemes and a thread-safe connection manager, so that several requests
 * run at once. Connect timeout 5 s, socket timeout 20 s.
 */
class HttpClientutil {
    private static final int SET_CONNECTION_TIMEOUT = 5000;
    private static final int SET_SOCKET_TIMEOUT = 20000;

    HttpClient getHttpClient() {
        HttpParams mParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(mParams, "UTF-8");
        // This bounds how long a request waits for a free connection from the manager, apart from
        // the connect timeout set on the next line.
        ConnManagerParams.setTimeout(mParams, SET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(mParams, SET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(mParams, SET_SOCKET_TIMEOUT);
        SchemeRegistry schReg = new SchemeRegistry();
        // 80 and 443 are the ports used when a URL names none.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conManager = new ThreadSafeClientConnManager(mParams, schReg);
        return new DefaultHttpClient(conManager, mParams);
    }
}
