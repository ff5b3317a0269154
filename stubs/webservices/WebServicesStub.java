package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web services (https://services.example/App/IBD/WebServices/<Name>.php),
 * which can't be had here. It listens on 127.0.0.1 and answers a request to
 * /App/IBD/WebServices/<Name>.php with a JSON object computed from that request: the service name,
 * the method, the Content-Type header and the JSON body (null when there was none). A body that is
 * not a JSON object answers 400; any other path answers 404.
 */
public class WebServicesStub {

    private static final Pattern SERVICE_PATH = Pattern.compile("/App/IBD/WebServices/([^/]+)\\.php");

    private final HttpServer mServer;

    /** Starts on the given port, 0 for a free one. */
    public WebServicesStub(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The origin to put in place of https://services.example. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = SERVICE_PATH.matcher(exchange.getRequestURI().getPath());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            if (!matcher.matches()) {
                status = 404;
                answer.put("error", "no such service");
            } else {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                answer.put("service", matcher.group(1));
                answer.put("method", exchange.getRequestMethod());
                answer.put("contentType", contentType == null ? JSONObject.NULL : contentType);
                answer.put("body", body.isEmpty() ? JSONObject.NULL : new JSONObject(body));
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
