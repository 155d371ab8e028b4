/*
 * Stand-in for the server that the upload library posts to (none can be had here): a small HTTP server on
 * localhost that takes the multipart POST, keeps its uploaded_file part and answers lines naming the file and
 * the bytes it got.
 */
package uploadreceiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadReceiver {
    private static final Pattern FILE_PART = Pattern.compile("name=\"uploaded_file\"; filename=\"([^\"]*)\"");

    private final HttpServer server;
    private volatile String fileName;
    private volatile byte[] fileBytes;

    private UploadReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::receive);
        server.start();
    }

    /** Starts a receiver on a free port of localhost. */
    public static UploadReceiver start() throws IOException {
        return new UploadReceiver();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String fileName() {
        return fileName;
    }

    public byte[] fileBytes() {
        return fileBytes;
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        // ISO-8859-1 keeps one char for each byte, so a part's text gives back its bytes.
        String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String answer = null;
        if (at >= 0) {
            for (String part : body.split(Pattern.quote("\r\n--" + type.substring(at + 9)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher file = FILE_PART.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
                if (file.find()) {
                    fileBytes = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                    fileName = file.group(1);
                    answer = "Received " + fileName + "\n" + fileBytes.length + " bytes\n";
                }
            }
        }
        byte[] response = (answer == null ? "No uploaded_file part\n" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }
}
