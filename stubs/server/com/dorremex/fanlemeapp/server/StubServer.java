/*
 * Stand-in for the app's backend (the *.example hosts the code names), which can't be had here. It listens on this machine only and points the JVM's proxy settings at
 * itself: plain http arrives as absolute-URI requests on one port; https arrives as CONNECT on a
 * tunnel port that pipes to an HttpsServer holding the committed key stub.p12. Routing is on the
 * path alone. Every answer is computed from the state in Store and the request.
 */
package com.dorremex.fanlemeapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
	public interface Endpoint {
		Object handle(Call call) throws Answer;
	}

	static final File DIR = new File("stubs/server");
	static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	public static final Store store = new Store();
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		store.seed(new File(DIR, "data"));
		Endpoints.register(ROUTES);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] pass = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(new File(DIR, "stub.p12")), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		final int httpsPort = https.getAddress().getPort();
		final ServerSocket tunnel = new ServerSocket(0, 50, loopback);
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						tunnel(tunnel.accept(), httpsPort);
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stub-tunnel");
		acceptor.setDaemon(true);
		acceptor.start();

		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		started = true;
	}

	/** Answers CONNECT and pipes the bytes both ways to the HttpsServer. */
	private static void tunnel(final Socket client, final int httpsPort) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = client.getInputStream();
					StringBuilder head = new StringBuilder();
					while (!head.toString().endsWith("\r\n\r\n")) {
						int b = in.read();
						if (b < 0)
							return;
						head.append((char) b);
					}
					Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort);
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
					pipe(server.getInputStream(), client.getOutputStream());
					pipe(in, server.getOutputStream());
				} catch (IOException e) {
					// the client went away
				}
			}
		}).start();
	}

	private static void pipe(final InputStream in, final OutputStream out) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				try {
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						out.flush();
					}
					out.close();
				} catch (IOException e) {
					// one side closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] answer;
		int status = 200;
		String type = "application/json;charset=UTF-8";
		File file = new File(new File(DIR, "data"), path);
		if (path.startsWith("/files/") && !path.contains("..") && file.isFile()) {
			answer = Files.readAllBytes(file.toPath());
			type = path.endsWith(".png") ? "image/png"
					: path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
		} else if (ROUTES.containsKey(path)) {
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			JSONObject reply;
			try {
				Object data;
				synchronized (store) {
					data = ROUTES.get(path).handle(new Call(body));
				}
				reply = Store.row("result", "10000", "resultDesc", "成功");
				if (data != null)
					Store.set(reply, "data", data);
			} catch (Answer a) {
				reply = Store.row("result", a.code, "resultDesc", a.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				reply = Store.row("result", "10001", "resultDesc", String.valueOf(e));
			}
			answer = reply.toString().getBytes("UTF-8");
		} else {
			status = 404;
			answer = ("no such path: " + path).getBytes("UTF-8");
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
