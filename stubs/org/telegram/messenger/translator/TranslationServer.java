/*
 * One server per process answers both query styles on every path; each request's query is decoded,
 * run through translate, and wrapped in the matching JSON shape, or given a 400 error body.
 */
package org.telegram.messenger.translator;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web translation services (which can't be had here): an HTTP server on 127.0.0.1 at an
 * ephemeral port that answers GET ?sl=&tl=&q= the way the Google service does, and GET ?text=&lang=[from-]to
 * the way the Yandex one does, translating word by word from its own small word table and guessing the
 * source language from it. Unknown words stay as they are; a target language the table lacks is answered
 * with 400.
 */
public class TranslationServer {

    private static final String[][] WORDS = {
            {"en", "es", "de", "fr", "it"},
            {"hello", "hola", "hallo", "bonjour", "ciao"},
            {"world", "mundo", "welt", "monde", "mondo"},
            {"good", "bueno", "gut", "bon", "buono"},
            {"morning", "mañana", "morgen", "matin", "mattina"},
            {"friend", "amigo", "freund", "ami", "amico"},
            {"thanks", "gracias", "danke", "merci", "grazie"},
            {"cat", "gato", "katze", "chat", "gatto"},
    };

    private static HttpServer server;

    /** Starts the server once and returns its address, the value for the "translationUrl" setting. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Every path reaches this one handler, so both addresses handed out lead here, unlike
            // the two real services, which live on separate hosts.
            server.createContext("/", exchange -> {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String answer;
                if (query.containsKey("lang")) {
                    String[] lang = query.get("lang").split("-");
                    String[] result = translate(lang.length > 1 ? lang[0] : null, lang[lang.length - 1], query.get("text"));
                    answer = result == null ? null : "{\"code\":200,\"lang\":\"" + result[1] + "-" + lang[lang.length - 1] + "\",\"text\":[\"" + escape(result[0]) + "\"]}";
                } else {
                    String[] result = translate(query.get("sl"), query.get("tl"), query.get("q"));
                    answer = result == null ? null : "[[[\"" + escape(result[0]) + "\",\"" + escape(query.get("q")) + "\",null,null,1]],null,\"" + result[1] + "\"]";
                }
                byte[] body = (answer != null ? answer : "{\"error\":\"invalid language\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(answer != null ? 200 : 400, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single";
    }

    /** Starts the server once and returns its address in the Yandex form, the value for the "yandexTranslationUrl" setting. */
    public static String startYandex() throws IOException {
        return start().replace("/translate_a/single", "/tr.json/translate");
    }

    private static int column(String lang) {
        List<String> langs = java.util.Arrays.asList(WORDS[0]);
        return lang == null ? -1 : langs.indexOf(lang);
    }

    /** Answers the translation and the source language, or null for a target language the table lacks. */
    private static String[] translate(String sl, String tl, String q) {
        int to = column(tl);
        if (to < 0 || q == null) {
            return null;
        }
        String[] words = q.split(" ");
        int from = column(sl);
        if (from < 0) {
            int[] hits = new int[WORDS[0].length];
            for (String word : words) {
                for (int row = 1; row < WORDS.length; row++) {
                    for (int col = 0; col < WORDS[row].length; col++) {
                        if (WORDS[row][col].equalsIgnoreCase(word)) {
                            hits[col]++;
                        }
                    }
                }
            }
            from = 0;
            for (int col = 1; col < hits.length; col++) {
                if (hits[col] > hits[from]) {
                    from = col;
                }
            }
        }
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            String out = word;
            for (int row = 1; row < WORDS.length; row++) {
                if (WORDS[row][from].equalsIgnoreCase(word)) {
                    out = WORDS[row][to];
                }
            }
            result.append(result.length() > 0 ? " " : "").append(out);
        }
        return new String[]{result.toString(), WORDS[0][from]};
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
