/*
 * Stand-in server (tests and the start): the CDN. /cdn/<key> serves a stored file (uploads) or a seeded one
 * from stubs/data/standin/cdn/.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CdnArea implements Area {
    @Override
    public void register(final StandInServer server) {
        server.route("/cdn/", new StandInServer.Route() {
            @Override
            public void handle(Request request) throws IOException {
                String key = request.path().substring("/cdn/".length());
                byte[] data = server.store.files.get(key);
                if (data == null)
                    data = seeded(key);
                if (data == null)
                    request.send(404, "text/plain", new byte[0]);
                else
                    request.send(200, key.endsWith(".png") ? "image/png" : "application/octet-stream", data);
            }
        });
    }

    private static byte[] seeded(String key) throws IOException {
        InputStream in = CdnArea.class.getResourceAsStream("/standin/cdn/" + key);
        if (in == null)
            return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
