/*
 * Stand-in for the translate endpoint that MainTranslatorActivity.startTranslation calls,
 * GET https://translate.googleapis.com/translate_a/single (client, sl, tl, dt, ie, oe, q). It does
 * not translate: it splits q into its sentences and answers each as "(<tl>) <sentence>", one
 * segment each, in the form showTranslation reads: [[["<translated>","<source>"], ...]].
 * It serves HTTPS on 127.0.0.1:443 with the self-signed certificate for translate.googleapis.com
 * that the build makes in target/translate.p12. Run from the project's root, after a build:
 *     java stubs/TranslateStandIn.java
 */

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.BreakIterator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TranslateStandIn {

	public static void main(String[] args) throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance(new File("target/translate.p12"), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/translate_a/single", exchange -> {
			Map<String, String> params = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
			}
			String text = params.get("q");
			BreakIterator sentences = BreakIterator.getSentenceInstance(Locale.ROOT);
			sentences.setText(text);
			StringBuilder json = new StringBuilder("[[");
			for (int start = 0, end = sentences.next(); end != BreakIterator.DONE; start = end, end = sentences.next()) {
				String sentence = text.substring(start, end);
				json.append(start == 0 ? "[" : ",[").append(quote("(" + params.get("tl") + ") " + sentence))
						.append(',').append(quote(sentence)).append(']');
			}
			byte[] body = json.append("]]").toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("listening on 127.0.0.1:443 as translate.googleapis.com");
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < ' ') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
