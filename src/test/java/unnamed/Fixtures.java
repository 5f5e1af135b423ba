package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.sydavik.onda.tv.ServicioTele;

/** Shared test fixtures: state reset, WAV songs, an HTTP phone server, waiting. */
public final class Fixtures {
    /** Puts back the process-wide state that Robolectric keeps from one test to the next. */
    public static void reset() {
        PlayerState.settings.setValue(new PlayerSettings("CORAL", "VINILO", 5, true, 0, "", true));
        PlayerState.view.setValue("reproductor");
        PlayerState.server.setValue(null);
        PlayerState.controller.setValue(null);
        PlayerState.currentTrack.setValue(null);
        PlayerState.taste.setValue(null);
        PlayerState.playlist.setValue(null);
        PlayerState.pairingRequest.setValue(null);
        SongCache.instance = null;
        ServicioTele.instance = null;
    }

    /** A WAV of 8000 one-byte samples a second. */
    public static byte[] wav(long durationMs) {
        int samples = (int) (durationMs * 8);
        ByteBuffer b = ByteBuffer.allocate(44 + samples + (samples & 1)).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(b.capacity() - 8).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put(ascii("data")).putInt(samples);
        return b.array();
    }

    public static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Serves the given paths (such as "/c/uno") on localhost, whatever the query; 404 otherwise. */
    public static HttpServer serve(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The base URL of a server made by serve. */
    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main looper in 10 ms steps of its clock, also waiting for other threads, until the condition holds (5 s of real time at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
