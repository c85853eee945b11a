package net.valberix.exchange.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the Valberix ad exchange that ValberixView and ValberixInstallTracker talk to
 * (the "valberix-url" meta-data, or the system property "valberix.url" when a run sets it). It
 * listens on this machine only and answers the form posts {@code <base>/impression},
 * {@code <base>/click} and {@code <base>/install} with properties text, as
 * net.valberix.exchange.model parses it: an impression gets a numbered banner whose HTML and size
 * are made from the request (the asked width and height, the app and the test flag), gzipped as
 * the client expects; clicks and installs get an empty acknowledgement. A tap's target,
 * {@code ${baseUrl}/target?ad=N}, is a small page here too. Every post is kept in
 * {@link #received}, with its method under the key "method".
 */
public class ExchangeServer implements HttpHandler {

    /** Every form posted, oldest first, with the method ("impression", "click", "install"). */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HttpServer server;

    private int impressions;

    /** Starts the exchange on a loopback port; 0 picks a free one. */
    public ExchangeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app as "valberix.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Properties answer = new Properties();
        boolean gzip = false;
        if (method.equals("target")) {
            send(exchange, 200, "text/html", "<html><body>Advertised app</body></html>".getBytes("UTF-8"));
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")
                || !(method.equals("impression") || method.equals("click") || method.equals("install"))) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = readForm(exchange.getRequestBody());
        form.put("method", method);
        received.add(form);
        if (method.equals("impression")) {
            int ad;
            synchronized (this) {
                ad = ++impressions;
            }
            String w = form.get("w");
            String h = form.get("h");
            String label = ("true".equals(form.get("test")) ? "Test ad " : "Ad ") + ad + " for " + form.get("sa");
            answer.setProperty("ad", String.valueOf(ad));
            answer.setProperty("i", "imp-" + ad + "-" + form.get("ai"));
            answer.setProperty("w", w);
            answer.setProperty("h", h);
            answer.setProperty("html", "<html><body style=\"margin:0\"><div style=\"width:" + w + "px;height:" + h
                    + "px;background:#203a60;color:#fff;text-align:center\">" + label + "</div></body></html>");
            answer.setProperty("url", "${baseUrl}/target?ad=" + ad);
            answer.setProperty("https", "false");
            gzip = true;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        OutputStream out = gzip ? new GZIPOutputStream(body) : body;
        answer.store(out, null);
        out.close();
        if (gzip) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(exchange, 200, "text/plain; charset=ISO-8859-1", body.toByteArray());
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int p = pair.indexOf('=');
            if (p > 0) {
                form.put(URLDecoder.decode(pair.substring(0, p), "UTF-8"), URLDecoder.decode(pair.substring(p + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the exchange on the given port (default 8091) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        ExchangeServer server = new ExchangeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Valberix exchange stand-in at " + server.getUrl());
    }
}
