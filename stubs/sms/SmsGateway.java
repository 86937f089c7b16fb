import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the Aliyun SMS gateway (dysmsapi, SendSms) on this machine; holds only the
 * SendSms call the service makes. Every accepted message is written to stdout, one line each,
 * so the code sent can be read there.
 * Run: java stubs/sms/SmsGateway.java 5060
 */
public class SmsGateway {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5060;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The SDK posts to "/" with the action in the x-acs-action header and the parameters in
        // the query string; the body is empty.
        server.createContext("/", SmsGateway::sendSms);
        server.start();
        System.out.println("SMS gateway listening on 127.0.0.1:" + port);
    }

    private static void sendSms(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String phone = params.get("PhoneNumbers");
        String templateParam = params.get("TemplateParam");
        String requestId = UUID.randomUUID().toString().toUpperCase();
        String body;
        if (phone == null || phone.isBlank()) {
            body = "{\"Code\":\"isv.MOBILE_NUMBER_ILLEGAL\",\"Message\":\"非法手机号\",\"RequestId\":\"" + requestId + "\"}";
        } else if (templateParam == null || templateParam.isBlank()) {
            body = "{\"Code\":\"isv.INVALID_PARAMETERS\",\"Message\":\"参数异常\",\"RequestId\":\"" + requestId + "\"}";
        } else {
            String bizId = System.currentTimeMillis() + "^0";
            System.out.println("SendSms phone=" + phone + " template=" + params.get("TemplateCode")
                + " params=" + templateParam + " bizId=" + bizId);
            body = "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + bizId + "\",\"RequestId\":\"" + requestId + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
