package com.valvador.englishlearnerGRE.ui;

import com.sun.net.httpserver.HttpServer;

import dictserver.DictServer;

import java.io.File;

/** Starts the dictionary stand-in on a free loopback port and points the JVM's HTTP proxy at it. */
class DictSite {
	static HttpServer start() throws Exception {
		HttpServer server = DictServer.start(0, new File("src/main/assets"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	/** Stops answering; the proxy setting stays, so fetches fail as with no network. */
	static void stop(HttpServer server) {
		server.stop(0);
	}

	static void clear() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
