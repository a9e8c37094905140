/*
 * STAND-IN for the online Cantonese dictionary site that the app looks characters up on, which
 * cannot be reached from these machines. It is not the real site: a small HTTP server on a free
 * loopback port that answers the app's three addresses (search.php, pho-rel.php, sound/*.wav) in
 * Big5, computing every answer from dictionary.txt beside this file. The app's requests reach it
 * through the JDK's http.proxyHost/http.proxyPort settings; the app's code and addresses are not
 * changed.
 */
package dictionarysite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionarySite {

    private static final Charset BIG5 = Charset.forName("Big5");
    private static final String FONTS = "<font color=red size=+1>%s</font><font color=green size=+1>%s</font><font color=blue size=+1>%s</font>";

    /** The path and query of every request, in order of arrival. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Each line of the data: character, initial, final, tone, detail. */
    private final List<String[]> readings = new ArrayList<>();
    private final HttpServer server;

    public DictionarySite() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/dictionarysite/dictionary.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) readings.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public InetSocketAddress getAddress() {
        return server.getAddress();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path.substring(path.lastIndexOf('/') + 1) + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], "Big5"));
        }
        byte[] body = null;
        String type = "text/html; charset=big5";
        if (path.endsWith("/search.php")) {
            body = searchPage(params.get("q")).getBytes(BIG5);
        } else if (path.endsWith("/pho-rel.php")) {
            body = homophonesPage(params.get("s1") + params.get("s2") + params.get("s3")).getBytes(BIG5);
        } else if (path.contains("/sound/") && path.endsWith(".wav")) {
            body = wav(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
            type = "audio/wav";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The character's page: one row per reading, its detail beside it; none for an unknown one. */
    private String searchPage(String character) {
        StringBuilder page = new StringBuilder("<html><body>\n<table><tr>\n<td rowspan=\"2\" class=w>")
                .append(character).append("</td>\n</tr></table>\n<form>\n<table>\n");
        for (String[] r : readings) {
            if (!r[0].equals(character)) continue;
            String[] detail = r[4].split(":", 2);
            String cell;
            if (detail[0].equals("words")) cell = String.join(", ", detail[1].split(","));
            else if (detail[0].equals("category")) cell = "<font color=gray>詞性</font>" + detail[1] + " ";
            else if (detail[0].equals("alt")) cell = "異讀字" + String.format(FONTS, (Object[]) detail[1].split(" "));
            else cell = "";
            page.append(" <tr>\n<td nowrap align=center>").append(String.format(FONTS, r[1], r[2], r[3]))
                    .append("</td>\n<td><div nowrap>").append(cell).append("</div></td>\n </tr>\n");
        }
        return page.append("</table>\n</form>\n</body></html>\n").toString();
    }

    /** Every character that has this reading, each as a link to its own page. */
    private String homophonesPage(String reading) throws IOException {
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String[] r : readings) {
            if ((r[1] + r[2] + r[3]).equals(reading)) {
                page.append("<a href=\"search.php?q=").append(URLEncoder.encode(r[0], "Big5")).append("\">")
                        .append(r[0]).append("</a>\n");
            }
        }
        return page.append("</body></html>\n").toString();
    }

    /** A 16-bit mono 8 kHz WAV of 0.3 s whose pitch falls as the tone number rises; null if unknown. */
    private byte[] wav(String reading) {
        for (String[] r : readings) {
            if ((r[1] + r[2] + r[3]).equals(reading)) {
                int rate = 8000, samples = rate * 3 / 10;
                double pitch = 440 - 40 * Integer.parseInt(r[3]);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                writeAscii(out, "RIFF");
                writeInt(out, 36 + samples * 2, 4);
                writeAscii(out, "WAVEfmt ");
                writeInt(out, 16, 4);
                writeInt(out, 1, 2); // PCM
                writeInt(out, 1, 2); // mono
                writeInt(out, rate, 4);
                writeInt(out, rate * 2, 4);
                writeInt(out, 2, 2);
                writeInt(out, 16, 2);
                writeAscii(out, "data");
                writeInt(out, samples * 2, 4);
                for (int i = 0; i < samples; i++) {
                    writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * pitch * i / rate)), 2);
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }

    /** Little-endian, as WAV wants. */
    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }
}
