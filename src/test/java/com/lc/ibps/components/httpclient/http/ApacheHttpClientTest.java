/*
 * Tests ApacheHttpClient's GET, form, JSON and multipart POST, token, proxy and failure paths
 * against two loopback servers that start once for the class. The echo server writes each request
 * into last as four newline-separated lines (method and URI, the access_token header, the
 * Content-Type header, the body) and returns that text, so assertions compare the client's
 * returned body with what was sent. The proxy server stores only the method and URI in proxied and
 * answers "proxy", which shows that a request went through it.
 */
package com.lc.ibps.components.httpclient.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.lc.ibps.base.core.exception.BaseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ApacheHttpClient的GET、POST、代理和异常，对本机启动的echo服务器测试
 */
public class ApacheHttpClientTest {
	
	private static HttpServer server;
	private static HttpServer proxy;
	private static String url;
	/**
	 * Volatile because handlers set these on the server's dispatcher thread while the test thread
	 * reads them after the call returns.
	 */
	private static volatile String last;
	private static volatile String proxied;
	
	@BeforeClass
	public static void start() throws IOException {
		// echo: method and uri, access_token, Content-Type, then the body; /status/N answers N
		server = start(ex -> {
			String path = ex.getRequestURI().getPath();
			// A missing header concatenates as the text "null", which is why expected strings
			// contain "\nnull\n".
			last = ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + ex.getRequestHeaders().getFirst("access_token")
					+ "\n" + ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ByteStreams.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8);
			// substring(8) skips "/status/", so /status/404 answers 404 with the echo as its body.
			reply(ex, path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200, last);
		});
		proxy = start(ex -> {
			proxied = ex.getRequestMethod() + " " + ex.getRequestURI();
			reply(ex, 200, "proxy");
		});
		// The URL ends in /echo so that failures can swap it for /status/404.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}
	
	private static HttpServer start(HttpHandler handler) throws IOException {
		// Port 0 lets the system choose a free port; backlog 0 means the default backlog.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", handler);
		s.start();
		return s;
	}
	
	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// Length is in bytes, not characters, since a Chinese character takes three UTF-8 bytes.
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		// Closing ends the exchange so the client receives the complete response.
		ex.close();
	}
	
	@AfterClass
	public static void stop() {
		server.stop(0);
		proxy.stop(0);
	}
	
	/**
	 * The space in "x y" shows encoding: form bodies send it as x+y, while multipart parts keep it
	 * raw.
	 */
	private static List<NameValuePair> pairs() {
		return Lists.newArrayList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));
	}
	
	@Test
	public void getSendsHeaders() {
		// GET sends no entity, so Content-Type is null and the body line is empty.
		assertEquals("GET /echo\nh1\nnull\n", ApacheHttpClient.doGet(url, new BasicHeader("access_token", "h1")));
	}
	
	@Test
	public void getAppendsEncodedQuery() {
		Map<String, String> query = ImmutableMap.of("q", "a b", "n", "中");
		// The space becomes + and 中 becomes its three UTF-8 bytes percent-encoded; an empty map
		// adds no "?" to the URL.
		assertEquals("GET /echo?q=a+b&n=%E4%B8%AD\nnull\nnull\n", ApacheHttpClient.doGet(url, query));
		assertEquals("GET /echo\nnull\nnull\n", ApacheHttpClient.doGet(url, Collections.<String, String>emptyMap()));
	}
	
	@Test
	public void getWithToken() {
		assertEquals("GET /echo\nt1\nnull\n", ApacheHttpClient.doGet(url, "t1"));
		assertEquals("GET /echo?k=v\nt2\nnull\n", ApacheHttpClient.doGet(url, "t2", ImmutableMap.of("k", "v")));
	}
	
	@Test
	public void postForm() {
		assertEquals("POST /echo\nnull\napplication/x-www-form-urlencoded; charset=UTF-8\na=1&b=x+y",
				ApacheHttpClient.doPost(url, pairs()));
		assertEquals("POST /echo\nnull\napplication/x-www-form-urlencoded; charset=UTF-8\nc=%E4%B8%AD%E6%96%87",
				ApacheHttpClient.doPost(url, Lists.newArrayList(new BasicNameValuePair("c", "\u4e2d\u6587"))));
		// With only a URL, no entity is sent, so there is neither a Content-Type nor a body.
		assertEquals("POST /echo\nnull\nnull\n", ApacheHttpClient.doPost(url));
	}
	
	@Test
	public void postJson() {
		assertEquals("POST /echo\nnull\napplication/json; charset=UTF-8\n{\"k\":\"v\"}",
				ApacheHttpClient.doPost(url, ImmutableMap.of("k", "v")));
		// An empty map sends no body at all rather than {}.
		assertEquals("POST /echo\nnull\nnull\n", ApacheHttpClient.doPost(url, Collections.emptyMap()));
	}
	
	@Test
	public void postFile() throws IOException {
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
		
		ApacheHttpClient.doPost(url, pairs(), file);
		// The boundary varies per request, so only the prefix is checked.
		assertTrue(last, last.startsWith("POST /echo\nnull\nmultipart/form-data; boundary="));
		assertTrue(last, last.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\n"));
		assertTrue(last, last.contains("\r\n\r\nfile content\r\n"));
		assertTrue(last, last.contains("name=\"b\"\r\n\r\nx y\r\n"));
		
		String echo = ApacheHttpClient.doPost(url, null, null, null, ImmutableMap.of("k", "v"), file);
		assertTrue(echo, echo.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\n"));
		// The map goes as a JSON part named param next to the file part.
		assertTrue(echo, echo.contains("name=\"param\"\r\n\r\n{\"k\":\"v\"}\r\n"));
	}
	
	@Test
	public void postWithToken() {
		assertEquals("POST /echo\nt1\napplication/x-www-form-urlencoded; charset=UTF-8\na=1&b=x+y",
				ApacheHttpClient.doPost(url, "t1", pairs()));
		assertEquals("POST /echo\nt2\napplication/json; charset=UTF-8\n{\"k\":\"v\"}",
				ApacheHttpClient.doPost(url, "t2", ImmutableMap.of("k", "v")));
	}
	
	@Test
	public void throughProxy() {
		// nothing listens on the target: only the proxy can answer
		String target = "http://127.0.0.1:1/target";
		// Each call passes the proxy host and port; an empty scheme string still reaches the
		// proxy.
		int port = proxy.getAddress().getPort();
		assertEquals("proxy", ApacheHttpClient.doGet(target, "127.0.0.1", port, null, ImmutableMap.of("k", "v")));
		// The proxy sees the absolute target URI because a proxied request line carries the full
		// URL.
		assertEquals("GET " + target + "?k=v", proxied);
		assertEquals("proxy", ApacheHttpClient.doGet(target, "t", "127.0.0.1", port, "http", null));
		assertEquals("proxy", ApacheHttpClient.doPost(target, "127.0.0.1", port, "", pairs(), null));
		assertEquals("proxy", ApacheHttpClient.doPost(target, "127.0.0.1", port, "http", ImmutableMap.of("k", "v"), null));
		assertEquals("proxy", ApacheHttpClient.doPost(target, "t", "127.0.0.1", port, "http", pairs(), null));
		assertEquals("proxy", ApacheHttpClient.doPost(target, "t", "127.0.0.1", port, "http", ImmutableMap.of("k", "v"), null));
		// proxied keeps only the most recent request, so this checks the final POST.
		assertEquals("POST " + target, proxied);
	}
	
	@Test
	public void failures() {
		try {
			ApacheHttpClient.doGet(url.replace("/echo", "/status/404"));
			fail();
		} catch (BaseException e) {
			// A non-2xx status surfaces as a BaseException wrapping an IOException instead of a
			// returned body.
			assertTrue(e.getCause() instanceof IOException);
		}
		try {
			// A null URL is rejected with IllegalArgumentException before any request is made.
			ApacheHttpClient.doPost(null, ImmutableMap.of("k", "v"));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("url may not be null", e.getMessage());
		}
	}
}
