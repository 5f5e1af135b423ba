/*
 * Starts the TV service under Robolectric and sends a UDP discovery request, {"t":"buscar"}, from
 * a loopback socket to the service's discovery port. It expects a JSON reply with t "tele", the
 * TCP door's port in "puerto" and v 1. It then destroys the service and expects both sockets
 * closed and the door's serverSocket field set to null.
 */
package com.sydavik.onda.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicioTeleTest {
    @Test
    public void createAnswersDiscoveryWithTheDoorsPortAndDestroyClosesBoth() throws Exception {
        ServiceController<ServicioTele> controller = Robolectric.buildService(ServicioTele.class).create();
        ServicioTele service = controller.get();
        // Both sockets are captured before destroy, because afterwards serverSocket reads null and
        // only these references can show that the sockets were closed.
        ServerSocket door = service.puerta.serverSocket;
        DatagramSocket discovery = service.puerta.discoverySocket;
        try (DatagramSocket phone = new DatagramSocket()) {
            // A five-second timeout turns a missing reply into a SocketTimeoutException rather
            // than a test that hangs.
            phone.setSoTimeout(5000);
            byte[] buscar = "{\"t\":\"buscar\"}".getBytes(StandardCharsets.UTF_8);
            phone.send(new DatagramPacket(buscar, buscar.length, InetAddress.getLoopbackAddress(), discovery.getLocalPort()));
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            phone.receive(packet);
            JSONObject answer = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            assertEquals("tele", answer.getString("t"));
            assertEquals(door.getLocalPort(), answer.getInt("puerto"));
            assertEquals(1, answer.getInt("v"));
        }
        controller.destroy();
        assertTrue(door.isClosed() && discovery.isClosed());
        assertNull(service.puerta.serverSocket);
    }
}
