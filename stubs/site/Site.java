/*
 * Stand-in for the teaching site the app downloads from, which can't be had here: an HTTPS server
 * on this machine, with the self-signed key for localhost beside it (localhost.p12, whose
 * certificate the app ships as its asset). Each teacher is a folder under data/ holding the files
 * the site serves; identification.txt, "login#numero#password#codeA#codeB#codeC#codeD", also
 * holds the password the requests are checked against. Requests are
 * "/android-<login>-<password>-<file>", read from the folder at each request.
 *
 * Started from the project's folder: java stubs/site/Site.java [port] [folder of this file]
 * It prints "Site on port N" once it listens (port 0: any free port).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Site {
    static final char[] KEY_PASSWORD = "stand-in".toCharArray();
    static final Pattern REQUEST = Pattern.compile("^/+android-([^-/]*)-([^-/]*)-([^/]+)$");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File folder = new File(args.length > 1 ? args[1] : "stubs/site");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(folder, "localhost.p12"))) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        File data = new File(folder, "data");
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("Site on port " + server.getAddress().getPort());
    }

    static void answer(HttpExchange exchange, File data) throws IOException {
        Matcher request = REQUEST.matcher(exchange.getRequestURI().getPath());
        if (!request.matches()) {
            send(exchange, 400, "text/plain; charset=utf-8", "requête invalide".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File teacher = new File(data, request.group(1));
        File identification = new File(teacher, "identification.txt");
        if (request.group(1).isEmpty() || !identification.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "professeur inexistant".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] fields = Files.readString(identification.toPath()).trim().split("#");
        if (!fields[2].equals(request.group(2))) {
            send(exchange, 403, "text/plain; charset=utf-8", "Erreur mot de passe".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = request.group(3);
        File file = new File(teacher, name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", ("fichier inexistant : " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".txt") ? "text/plain; charset=utf-8"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
