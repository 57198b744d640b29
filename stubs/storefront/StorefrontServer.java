// Stand-in for the storefront server: a fresh client token for each request with a Token header
// (401 without), each checkout recorded and answered from what it received, each request printed.
// A token is Braintree's form (Base64 JSON) with its configuration URL here, where no gateway runs.
package storefront;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorefrontServer {

    private static final Pattern TOKEN = Pattern.compile("/api/v1/+user/orders/braintree_client_token");
    private static final Pattern CHECKOUT = Pattern.compile("/api/v1/+user/orders/([^/]+)/braintree_checkout");

    public record Checkout(String orderId, String body, Headers headers) {
    }

    public final List<Headers> tokenRequests = new CopyOnWriteArrayList<>();
    public final List<Checkout> checkouts = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    public StorefrontServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Headers headers = exchange.getRequestHeaders();
        String received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher checkout = CHECKOUT.matcher(path);
        int code = 200;
        String answer;
        if (!headers.containsKey("Token")) {
            code = 401;
            answer = "{\"error\":\"no Token\"}";
        } else if (method.equals("GET") && TOKEN.matcher(path).matches()) {
            tokenRequests.add(headers);
            // The decoded token holds only configUrl and authorizationFingerprint, while tokens
            // issued by Braintree also carry fields such as version and environment.
            String clientToken = "{\"configUrl\":\"http://127.0.0.1:" + getPort() + "/client_api/v1/configuration\",\"authorizationFingerprint\":\"" + UUID.randomUUID() + "\"}";
            answer = "{\"client_token\":\"" + Base64.getEncoder().encodeToString(clientToken.getBytes(StandardCharsets.UTF_8)) + "\"}";
        } else if (method.equals("POST") && checkout.matches()) {
            checkouts.add(new Checkout(checkout.group(1), received, headers));
            answer = "{\"order_id\":\"" + checkout.group(1) + "\",\"status\":\"paid\",\"received\":" + received + "}";
        } else {
            code = 404;
            answer = "{\"error\":\"not found\"}";
        }
        System.out.println("storefront: " + method + " " + path + " " + received + " -> " + code + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("storefront: listening on port " + new StorefrontServer(Integer.parseInt(args[0])).getPort());
    }
}
