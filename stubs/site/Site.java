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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/*
 * A plain HTTP/1.1 server on a TLS socket: the app asks for "//android-...", which the JDK's
 * com.sun.net.httpserver reads as a host with no path and refuses.
 */
public class Site {
    static final char[] KEY_PASSWORD = "stand-in".toCharArray();
    static final Pattern REQUEST = Pattern.compile("^/+android-([^-/]*)-([^-/]*)-([^/]+)$");
    static final String TEXT = "text/plain; charset=utf-8";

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

        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Site on port " + server.getLocalPort());
        File data = new File(folder, "data");
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client, data)).start();
        }
    }

    /** Reads the request line and headers, answers, and closes the connection. */
    static void serve(Socket client, File data) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String[] requestLine = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not used
            }
            answer(client.getOutputStream(), requestLine.length > 1 ? requestLine[1] : "", data);
        } catch (IOException e) {
            System.err.println("Site: " + e);
        }
    }

    static void answer(OutputStream out, String path, File data) throws IOException {
        Matcher request = REQUEST.matcher(path);
        if (!request.matches()) {
            send(out, 400, TEXT, "requête invalide".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File teacher = new File(data, request.group(1));
        File identification = new File(teacher, "identification.txt");
        if (request.group(1).isEmpty() || !identification.isFile()) {
            send(out, 404, TEXT, "professeur inexistant".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] fields = Files.readString(identification.toPath()).trim().split("#");
        if (!fields[2].equals(request.group(2))) {
            send(out, 403, TEXT, "Erreur mot de passe".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = request.group(3);
        File file = new File(teacher, name);
        if (!file.isFile()) {
            send(out, 404, TEXT, ("fichier inexistant : " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".txt") ? TEXT : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(out, 200, type, Files.readAllBytes(file.toPath()));
    }

    static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
