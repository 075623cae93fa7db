// Stand-in for the app's servers: the update server (updates.example), the login server
// (lm.service.example, POST /api/wxweblogin) and the host of the mini-program packages
// (service.example). One HTTPS server on 127.0.0.1:443 serves them all from a folder; the JVM's
// hosts file points those names at this machine, and its trust store holds the server's key.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static StandInServer running;
    private static HttpsServer https;

    private final File root;
    private final String wgtname;
    private final String wgturl;
    private final Map<String, Integer> userIds = new HashMap<>();
    /** The body of the last login request, as the app sent it. */
    public volatile String lastLoginRequest;

    private StandInServer(File root, String wgtname, String wgturl) {
        this.root = root;
        this.wgtname = wgtname;
        this.wgturl = wgturl;
    }

    /**
     * Starts the server once; later calls get the running one. The key is the trust store's
     * (javax.net.ssl.trustStore and trustStorePassword).
     */
    public static synchronized StandInServer start(File root, String wgtname, String wgturl) throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer(root, wgtname, wgturl);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(
                    System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword").toCharArray())));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            https.start();
            running = server;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            https.stop(0);
            running = null;
        }
    }

    private static SSLContext sslContext(String keyStore, char[] password) throws Exception {
        // Under Robolectric, Conscrypt comes first among the providers and the JDK's TLS server
        // then resets every connection; it is left out while the context makes its first engine.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && "/api/wxweblogin".equals(path)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, login(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * A body without a code is refused; a code gets a fresh token and the user id that code always
     * gets, with the mini-program's name and URL when the server was given them.
     */
    private synchronized String login(String body) {
        lastLoginRequest = body;
        JSONObject reply = new JSONObject();
        String code = null;
        try {
            code = JSON.parseObject(body).getString("code");
        } catch (RuntimeException e) {
            // not JSON: no code
        }
        if (code == null || code.isEmpty()) {
            reply.put("code", 1);
            reply.put("msg", "缺少code");
            return reply.toJSONString();
        }
        JSONObject data = new JSONObject();
        data.put("token", UUID.randomUUID().toString());
        data.put("userid", userIds.computeIfAbsent(code, c -> userIds.size() + 1));
        data.put("token_type", "bearer");
        data.put("expires_in", 7200);
        if (wgtname != null) {
            data.put("wgtname", wgtname);
            data.put("wgturl", wgturl);
        }
        reply.put("code", 0);
        reply.put("data", data);
        return reply.toJSONString();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: StandInServer folder [wgtname wgturl] */
    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("Serving " + args[0] + " on https://127.0.0.1:443");
    }
}
