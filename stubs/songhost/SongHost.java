// Stand-in for the song host (kara_ver.php and song.db) and the file host (Cursor/, Lyrics/ and
// Song/), which can't be had here: one small server on this machine. The app's URLs stay as
// written; the JVM's proxy settings point them at this server while it runs.
package songhost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SongHost {

    private final HttpServer server;

    /**
     * Serves the files of folder under /karaoke/ (song.db, Cursor|Lyrics|Song/<letter>/<CODE>.ext)
     * and answers the version page with appVer, then points http requests at itself.
     */
    public SongHost(final File folder, final String appVer) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/karaoke/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/karaoke/".length());
            byte[] body = null;
            if (path.equals("kara_ver.php")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply = ("&" + form).contains("&pass=")
                        ? "{\"success\":1,\"data\":[{\"app_ver\":\"" + appVer + "\",\"text1\":\"\",\"text2\":\"\"}]}"
                        : "{\"success\":2}";
                body = reply.getBytes(StandardCharsets.UTF_8);
            } else if (new File(folder, path).isFile()) {
                body = Files.readAllBytes(new File(folder, path).toPath());
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }
}
