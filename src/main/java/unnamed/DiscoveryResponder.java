/*
 * Answers discovery requests on the door's UDP socket until it is closed. A request is the JSON
 * message {"t":"buscar"}; the answer, sent back to the asker, is {"t":"tele","id":...,"nombre":...,
 * "puerto":<TCP port>,"v":1}. Anything else is ignored.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.json.JSONException;
import org.json.JSONObject;

public final class DiscoveryResponder implements Runnable {
    public final DatagramSocket socket;
    public final PhoneLinkServer door;
    public final String name;
    public final int port;

    public DiscoveryResponder(DatagramSocket socket, PhoneLinkServer door, String name, int port) {
        this.socket = socket;
        this.door = door;
        this.name = name;
        this.port = port;
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                this.socket.receive(packet);
                try {
                    JSONObject request = new JSONObject(new String(packet.getData(), 0, packet.getLength(), Charsets.utf8));
                    if (request.optString("t").equals("buscar")) {
                        byte[] answer = JsonUtils.newMessage("tele").put("id", this.door.deviceId).put("nombre", this.name)
                                .put("puerto", this.port).put("v", 1).toString().getBytes(Charsets.utf8);
                        this.socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                } catch (JSONException | IOException ignored) {
                    // a malformed request or a failed answer does not stop the responder
                }
            }
        } catch (IOException closed) {
        }
    }
}
