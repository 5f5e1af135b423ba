/*
 * The link's message channel: one JSON object per line, in UTF-8. Closing it runs the given
 * closer, which closes the socket, so a receive blocked on the other thread ends.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonChannel {
    private final BufferedReader reader;
    private final Writer writer;
    private final Closeable closer;

    public JsonChannel(InputStream in, OutputStream out, Closeable closer) {
        this.reader = new BufferedReader(new InputStreamReader(in, Charsets.utf8));
        this.writer = new OutputStreamWriter(out, Charsets.utf8);
        this.closer = closer;
    }

    public synchronized void send(JSONObject message) throws IOException {
        this.writer.write(message.toString() + "\n");
        this.writer.flush();
    }

    /** The next message, or null at the end of the stream. */
    public JSONObject receive() throws IOException, JSONException {
        String line = this.reader.readLine();
        return line == null ? null : new JSONObject(line);
    }

    public void close() {
        try {
            this.closer.close();
        } catch (IOException ignored) {
        }
    }
}
