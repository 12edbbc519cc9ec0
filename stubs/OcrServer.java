/*
 * Stand-in for the OCR server that ResultActivity uploads to; the real one is outside this
 * project. It recognises no text: it reads the multipart upload and answers the JSON that
 * ResultActivity.saveLog reads, computed from the request.
 *
 *   java stubs/OcrServer.java PORT      (listens on 127.0.0.1:PORT, any path)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrServer {
    private static final Pattern PHOTO_PART =
            Pattern.compile("(?i)content-disposition: form-data; name=\"photo\"; filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            long start = System.currentTimeMillis();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String photoName = photoName(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String json = photoName == null
                    ? "{\"status\":1,\"errlog\":\"The upload has no photo part\"}"
                    : "{\"status\":0,\"photoname\":\"" + photoName.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"prctime\":\"" + (System.currentTimeMillis() - start) + "\",\"errlog\":\"\"}";
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("OCR server stand-in on http://127.0.0.1:" + port + "/");
    }

    /** The file name of the multipart field "photo", or null when the upload has none. */
    private static String photoName(String contentType, byte[] body) {
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(boundaryAt + "boundary=".length()).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher matcher = PHOTO_PART.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }
}
