/*
 * Stand-in for the phone app, the other side of the link, run as a program (see the README). It
 * finds the TV by UDP discovery on port 45289 of -Dtele.direccion (default 127.0.0.1), connects,
 * pairs (keeping the secret the TV gives in the file -Dtelefono.secreto, so the next run proves
 * itself), sends a heartbeat every 5 s, prints every message from the TV, and sends each JSON line
 * typed on its standard input; a "servidor" line without "puerto" gets the port and key of its
 * HTTP server filled in. That server serves the folder -Dtelefono.carpeta (default "musica"):
 * /c/<id> is the file named <id> or <id>.<any extension but the lyrics' ones> and /l/<id> the
 * lyrics file <id>.lrc or <id>.txt, each only with the key as "llave".
 */
package telefono;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.JsonChannel;
import unnamed.JsonUtils;
import unnamed.PairingCrypto;

public final class Telefono {
    public static void main(String[] args) throws Exception {
        InetAddress tv = InetAddress.getByName(System.getProperty("tele.direccion", "127.0.0.1"));
        File secretFile = new File(System.getProperty("telefono.secreto", "target/telefono-secreto"));
        File folder = new File(System.getProperty("telefono.carpeta", "musica"));
        String id = System.getProperty("telefono.id", "telefono-1");
        String name = System.getProperty("telefono.nombre", "Teléfono de prueba");

        JSONObject found = discover(tv);
        System.out.println("tele: " + found);
        Socket socket = new Socket(tv, found.getInt("puerto"));
        JsonChannel channel = new JsonChannel(socket.getInputStream(), socket.getOutputStream(), socket);
        JSONObject hola = channel.receive();
        System.out.println("<- " + hola);
        JSONObject soy = JsonUtils.newMessage("soy").put("id", id).put("nombre", name);
        if (secretFile.exists()) {
            String secret = new String(Files.readAllBytes(secretFile.toPath()), StandardCharsets.UTF_8).trim();
            soy.put("prueba", PairingCrypto.proof(secret, hola.getString("reto"), id));
        }
        channel.send(soy);
        for (JSONObject answer = channel.receive(); ; answer = channel.receive()) {
            System.out.println("<- " + answer);
            if (answer == null || answer.optString("t").equals("rechazado")) {
                System.exit(1);
            }
            if (answer.optString("t").equals("bienvenido")) {
                if (answer.has("secreto")) {
                    secretFile.getAbsoluteFile().getParentFile().mkdirs();
                    Files.write(secretFile.toPath(), answer.getString("secreto").getBytes(StandardCharsets.UTF_8));
                }
                break;
            }
        }

        byte[] random = new byte[16];
        PairingCrypto.RANDOM.nextBytes(random);
        String key = PairingCrypto.encode(random).replaceAll("[^A-Za-z0-9]", "");
        HttpServer http = HttpServer.create(new InetSocketAddress(0), 0);
        http.createContext("/", exchange -> serve(exchange, folder, key));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("http " + http.getAddress().getPort() + " " + folder.getAbsolutePath());

        Thread heartbeat = new Thread(() -> {
            try {
                while (true) {
                    channel.send(JsonUtils.newMessage("latido"));
                    Thread.sleep(5000);
                }
            } catch (Exception stopped) {
            }
        });
        heartbeat.setDaemon(true);
        heartbeat.start();
        Thread printer = new Thread(() -> {
            try {
                for (JSONObject m = channel.receive(); m != null; m = channel.receive()) {
                    System.out.println("<- " + m);
                }
            } catch (Exception ignored) {
            }
            System.out.println("enlace cerrado");
            System.exit(0);
        });
        printer.setDaemon(true);
        printer.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                JSONObject command = new JSONObject(line);
                if (command.optString("t").equals("servidor") && !command.has("puerto")) {
                    command.put("puerto", http.getAddress().getPort()).put("llave", key);
                }
                channel.send(command);
                System.out.println("-> " + command);
            } catch (Exception e) {
                System.out.println("no enviado: " + e.getMessage());
            }
        }
        socket.close();
        System.exit(0);
    }

    private static JSONObject discover(InetAddress tv) throws Exception {
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setBroadcast(true);
            udp.setSoTimeout(2000);
            byte[] request = JsonUtils.newMessage("buscar").toString().getBytes(StandardCharsets.UTF_8);
            for (int attempt = 0; ; attempt++) {
                udp.send(new DatagramPacket(request, request.length, tv, 45289));
                byte[] buffer = new byte[2048];
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    udp.receive(answer);
                    return new JSONObject(new String(buffer, 0, answer.getLength(), StandardCharsets.UTF_8));
                } catch (SocketTimeoutException e) {
                    if (attempt == 4) {
                        throw new IOException("no TV answered at " + tv.getHostAddress());
                    }
                }
            }
        }
    }

    private static void serve(HttpExchange exchange, File folder, String key) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        File file = null;
        if (("llave=" + key).equals(query) && path.length() > 3) {
            String id = path.substring(3);
            File[] matches = folder.listFiles((dir, n) -> path.startsWith("/c/")
                    ? n.equals(id) || n.startsWith(id + ".") && !n.equals(id + ".lrc") && !n.equals(id + ".txt")
                    : path.startsWith("/l/") && (n.equals(id + ".lrc") || n.equals(id + ".txt")));
            file = matches == null || matches.length == 0 ? null : matches[0];
        }
        System.out.println("http " + path + " -> " + (file == null ? "no" : file.getName()));
        if (file == null) {
            exchange.sendResponseHeaders(("llave=" + key).equals(query) ? 404 : 403, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
