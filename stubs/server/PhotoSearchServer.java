package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the photo-search service, which can't be had. GET /search?text=WORDS
 * (URL-encoded) answers {"photos":[{"title","url","license"}...]} with the placeholder photos of
 * stubs/server/photos whose title holds every word (photos.txt: one "file|title|licence" a line); GET /FILE serves
 * the photo. The app's photo_search_url setting points at it on this machine.
 * Start from the repository root (after mvn compile): java -cp target/classes server.PhotoSearchServer
 */
public class PhotoSearchServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = FrameServer.start(port, folder);
        server.createContext("/search", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String text = query == null ? "" : URLDecoder.decode(query.replaceFirst("^text=", ""), "UTF-8");
            List<String> words = Arrays.asList(text.trim().toLowerCase().split("\\W+"));
            StringBuilder photos = new StringBuilder();
            for (String line : Files.readAllLines(new File(folder, "photos.txt").toPath())) {
                String[] photo = line.split("\\|");
                if (Arrays.asList(photo[1].toLowerCase().split("\\W+")).containsAll(words)) {
                    String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + photo[0];
                    photos.append(photos.length() == 0 ? "" : ",").append("{\"title\":").append(quote(photo[1]))
                            .append(",\"url\":").append(quote(url)).append(",\"license\":").append(quote(photo[2])).append('}');
                }
            }
            FrameServer.send(exchange, ("{\"photos\":[" + photos + "]}").getBytes(StandardCharsets.UTF_8));
        });
        return server;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args.length > 0 ? args[0] : "8089"), new File("stubs/server/photos"));
    }
}
