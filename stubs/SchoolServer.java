/*
 * Stand-in for the school's web server (https://school.example), which can't be had here. It serves
 * HTTPS on 127.0.0.1:443 with a self-signed key for school.example (stubs/school.p12, made with
 * keytool at the first start) and computes its answers from stubs/school-data.tsv (a school with no
 * fee heads there is unknown: 404); posted circulars, with their class and section, are appended to
 * stubs/circulars.txt. Start it from the project root, as root: java stubs/SchoolServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServer {
    static final Path DATA = Path.of("stubs/school-data.tsv");
    static final Path CIRCULARS = Path.of("stubs/circulars.txt");
    static final String KEYSTORE = "stubs/school.p12", PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        if (!Files.exists(Path.of(KEYSTORE))) {
            new ProcessBuilder("keytool", "-genkeypair", "-keystore", KEYSTORE, "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-alias", "school", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=school.example", "-ext", "san=dns:school.example").inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SchoolServer::handle);
        server.start();
        System.out.println("School server stand-in on https://school.example (127.0.0.1:443)");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/json_new/newclassteacherspinner.php":
                answer = rows("Section", "class", null, "class_title", "section");
                break;
            case "/apptest_new/feeHead.php":
                answer = rows("classSection", "fee", query.get("school_code"), "fee_h");
                if (answer.endsWith("[]}")) {
                    status = 404;
                    answer = "No such school";
                }
                break;
            case "/json_new/examTimeTable.php":
                if (!body.containsKey("ids")) {
                    status = 400;
                    answer = "ids is needed";
                } else {
                    answer = rows("studentExamTimeTable", "exam", query.get("className"), "type", "date");
                }
                break;
            case "/json_new/circularAppnew.php":
                String subject = body.get("subject"), mes = body.get("mes"), date = body.get("date");
                if (subject == null || subject.isEmpty() || mes == null || mes.isEmpty() || date == null || date.isEmpty()) {
                    status = 400;
                    answer = "subject, mes and date are all needed";
                } else {
                    Files.writeString(CIRCULARS, subject + "\t" + mes + "\t" + date + "\t"
                            + body.getOrDefault("class", "") + "\t" + body.getOrDefault("section", "") + "\n", StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    answer = "Circular saved";
                }
                break;
            default:
                status = 404;
                answer = "Not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * {"<array>":[{"<name1>":…,…},…]} from the data rows of this kind; with a key (a school code or a
     * class name), only the rows whose second field is that key, and the fields after it.
     */
    static String rows(String array, String kind, String key, String... names) throws IOException {
        StringBuilder json = new StringBuilder("{\"" + array + "\":[");
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (!fields[0].equals(kind) || (key != null && !fields[1].equals(key))) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append('{');
            int from = key == null ? 1 : 2;
            for (int i = 0; i < names.length; i++) {
                json.append(i > 0 ? "," : "").append(quote(names[i])).append(':').append(quote(fields[from + i]));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
