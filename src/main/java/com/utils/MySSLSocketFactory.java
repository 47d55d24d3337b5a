/*
 * Supplies an Apache HttpClient that registers this factory for the https scheme on port 443.
 * connectSocket opens a plain socket using the connect and read timeouts from the HttpParams,
 * wraps it in an SSLSocket from the TLS context built in the constructor, and completes the
 * handshake before returning. If registration throws, the client keeps its default https scheme.
 */
package com.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https 接受服务器的任何证书（服务器使用自签名证书）
 */
public class MySSLSocketFactory implements SchemeLayeredSocketFactory {
	private final SSLContext ctx;

	private MySSLSocketFactory() throws Exception {
		ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
	}

	public static HttpClient getNewHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", 443, new MySSLSocketFactory()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return client;
	}

	public Socket createSocket(HttpParams params) throws IOException {
		return new Socket();
	}

	public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
			throws IOException {
		// A socket from createSocket is reused when passed in, and a local address is bound before
		// connect.
		Socket s = sock != null ? sock : new Socket();
		if (local != null)
			s.bind(local);
		s.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
		s.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return createLayeredSocket(s, remote.getHostName(), remote.getPort(), params);
	}

	public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
		// autoClose true means closing the SSLSocket also closes the plain socket. startHandshake
		// raises TLS errors here as IOException instead of on the first read.
		SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(socket, target, port, true);
		s.startHandshake();
		return s;
	}

	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}
}
