/*
 * Always answers with an event stream, whether or not the request asks for streaming, whereas an
 * OpenAI-style chat API returns one JSON completion unless stream is true; each chunk holds only
 * model and choices, without the id, object and created fields that real chunks carry.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the AI chat server (an OpenAI-style POST /v1/chat/completions) on this machine;
 * holds only the streamed chat completion the service asks for. It gives no real hint: the answer
 * is built from the case title and the question found in the messages it receives.
 * Run: java stubs/ai/AiChatServer.java 5070
 */
public class AiChatServer {

    private static final Pattern FIELD = Pattern.compile(
        "\"(model|role|content)\"\\s*:\\s*\"((?:[^\"\\\\]++|\\\\.)*+)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5070;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat/completions", AiChatServer::chatCompletions);
        server.start();
        System.out.println("AI chat server listening on 127.0.0.1:" + port);
    }

    private static void chatCompletions(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // 按出现的顺序取 model 及每条消息的 role、content（两者先后不定）
        String model = "";
        String role = null;
        String content = null;
        String title = "";
        String question = "";
        Matcher m = FIELD.matcher(request);
        while (m.find()) {
            String value = unescape(m.group(2));
            if ("model".equals(m.group(1))) {
                model = value;
                continue;
            }
            if ("role".equals(m.group(1))) {
                role = value;
            } else {
                content = value;
            }
            if (role == null || content == null) {
                continue;
            }
            if ("system".equals(role) && title.isEmpty()) {
                // 第一条 system 消息为 "# 题目标题 \n 题目内容"
                title = content.split("\n", 2)[0].replaceFirst("^#\\s*", "").trim();
            } else if ("user".equals(role)) {
                question = content.replace("/no_think", "").trim();
            }
            role = null;
            content = null;
        }

        List<String> chunks = new ArrayList<>();
        chunks.add("关于《" + title + "》\n");
        chunks.add("问题：" + question + "\n");
        chunks.add("（本地替身服务只复述收到的题目和问题，不给出真正的提示。）");

        exchange.getResponseHeaders().set("Content-Type", "text/event-stream;charset=utf-8");
        // Answers 200 even when the body holds no messages, leaving title and question empty,
        // where the real API rejects a request without messages with a 400 error.
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (String chunk : chunks) {
                writeEvent(out, "{\"model\":\"" + escape(model) + "\",\"choices\":[{\"index\":0,\"delta\":"
                    + "{\"content\":\"" + escape(chunk) + "\"},\"finish_reason\":null}]}");
            }
            writeEvent(out, "{\"model\":\"" + escape(model) + "\",\"choices\":[{\"index\":0,\"delta\":{},"
                + "\"finish_reason\":\"stop\"}]}");
            writeEvent(out, "[DONE]");
        }
    }

    private static void writeEvent(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
