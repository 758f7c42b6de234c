// Stand-in for the dictionary site (dict.youdao.com) that SingleWordShow and DownloadWebTrans fetch
// word pages from, which can't be reached here. It is an HTTP proxy-style server: a JVM started with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT sends it the absolute URL
// GET http://dict.youdao.com/search?ue=utf8&q=WORD, which jsoup's connections honour (through the
// default java.net.ProxySelector). It answers the words of the word book (index.xml and the unit
// files of the assets folder) with a page built from the word book's own data, holding what
// SingleWordShow reads (#phrsListTab .trans-container li, #powerTrans span, #bilingual p span),
// and 404 for any other word or path.
// Start: java stubs/dictserver/DictServer.java [PORT [ASSETS_DIR]]   (defaults 8080 src/main/assets)
package dictserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DictServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "src/main/assets"));
		System.out.println("dictionary stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the stand-in on the loopback address (port 0 picks a free one). */
	public static HttpServer start(int port, File assets) throws Exception {
		final Map<String, String[]> words = readWordBook(assets);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String word = null;
			if ("/search".equals(uri.getPath()) && uri.getRawQuery() != null) {
				for (String pair : uri.getRawQuery().split("&")) {
					if (pair.startsWith("q="))
						word = URLDecoder.decode(pair.substring(2), "UTF-8");
				}
			}
			String[] entry = word == null ? null : words.get(word);
			byte[] body = (entry == null ? "<html><body>not found</body></html>" : page(word, entry[0], entry[1]))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(entry == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String page(String word, String type, String trans) {
		return "<html><head><title>" + word + "</title></head><body>\n"
				+ "<div id=\"phrsListTab\"><h2>" + word + "</h2><div class=\"trans-container\"><ul><li>"
				+ type + ". " + trans + "</li></ul></div></div>\n"
				+ "<div id=\"powerTrans\"><span>" + type + ". " + trans + "</span></div>\n"
				+ "<div id=\"bilingual\"><p><span>" + word + "</span><span>" + trans + "</span></p></div>\n"
				+ "</body></html>\n";
	}

	/** word -> {type, translation} from index.xml and the unit files it names. */
	private static Map<String, String[]> readWordBook(File assets) throws Exception {
		Map<String, String[]> words = new HashMap<String, String[]>();
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		NodeList units = builder.parse(new File(assets, "index.xml")).getElementsByTagName("u");
		for (int i = 0; i < units.getLength(); i++) {
			String path = ((Element) units.item(i)).getAttribute("path");
			NodeList list = builder.parse(new File(assets, path)).getElementsByTagName("w");
			for (int j = 0; j < list.getLength(); j++) {
				Element w = (Element) list.item(j);
				words.put(w.getAttribute("n"), new String[] { w.getAttribute("t"), w.getAttribute("l") });
			}
		}
		return words;
	}
}
