// Stand-in for the vendor's API servers (they can't be had here): one small HTTP server on this
// machine's port 80 that answers the paths the code names, with in-memory state. The tests and
// the example reach it through the hosts file that surefire's argLine names (src/test/hosts).
package com.example.vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class VendorServer {

    /** One path's answer. */
    public interface Route {
        void handle(Call call) throws Exception;
    }

    /**
     * One request: its host, path, parameters (query, then form body; a repeated name keeps its first
     * value, as a servlet's getParameter does) and the reply.
     */
    public static final class Call {
        public final HttpExchange exchange;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Call(HttpExchange exchange, String body) {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            this.path = exchange.getRequestURI().getPath();
            this.params = new LinkedHashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public void reply(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }

        public void text(String contentType, String text) throws IOException {
            reply(200, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** Answers with a JSON text, as every API path of the vendor does. */
        public void json(Object json) throws IOException {
            text("application/json", json.toString());
        }
    }

    private static final List<Object[]> ROUTES = Collections.synchronizedList(new ArrayList<Object[]>());
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    private VendorServer() {
    }

    /** Starts the server once per JVM, with every group of paths. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api.vendor.example"), 80), 50);
        server.createContext("/", VendorServer::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        startHttps();
        OrderRoutes.register();
        PromoterRoutes.register();
        SdkRoutes.register();
        PushRoutes.register();
        PayRoutes.register();
        LoginRoutes.register();
        SocialRoutes.register();
    }

    /**
     * The https addresses (ad.sdkhost.example, api.vendor.example, devsdk.partner.example; they share
     * one address) on port 443, with the same routes. Its key is the one
     * in the trust store that surefire's argLine names (javax.net.ssl.trustStore), so the test JVM
     * trusts it; keytool makes that file at the first start.
     */
    private static void startHttps() throws IOException {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) {
            return;
        }
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "");
        try {
            if (!new java.io.File(store).exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", store, "-storepass", pass, "-alias", "vendor", "-keyalg", "RSA",
                    "-dname", "CN=ad.sdkhost.example", "-ext", "SAN=dns:ad.sdkhost.example,dns:api.vendor.example,dns:devsdk.partner.example", "-validity", "3650")
                    .inheritIO().start().waitFor() != 0) {
                throw new IOException("keytool could not make " + store);
            }
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, pass.toCharArray());
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("ad.sdkhost.example"), 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", VendorServer::dispatch);
            https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            https.start();
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers one exact path. */
    public static void route(String path, Route route) {
        routePattern(Pattern.quote(path), route);
    }

    /** Answers every path that the regular expression matches whole. */
    public static void routePattern(String regex, Route route) {
        ROUTES.add(0, new Object[] {Pattern.compile(regex), route});
    }

    /** Takes a route away again (a test's own, once it is done with it). */
    public static void unroute(Route route) {
        synchronized (ROUTES) {
            ROUTES.removeIf(r -> r[1] == route);
        }
    }

    /** Every request so far, as "host path?query", in order. */
    public static List<String> calls() {
        synchronized (CALLS) {
            return new ArrayList<String>(CALLS);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, read(exchange.getRequestBody()));
            String query = exchange.getRequestURI().getRawQuery();
            CALLS.add(call.host + " " + call.path + (query == null ? "" : "?" + query));
            Route found = null;
            synchronized (ROUTES) {
                for (Object[] r : ROUTES) {
                    if (((Pattern) r[0]).matcher(call.path).matches()) {
                        found = (Route) r[1];
                        break;
                    }
                }
            }
            if (found == null) {
                call.reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                found.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.putIfAbsent(k, v);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a pair that isn't form-encoded is not a parameter
            }
        }
    }
}
