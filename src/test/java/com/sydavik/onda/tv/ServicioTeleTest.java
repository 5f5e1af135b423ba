package com.sydavik.onda.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicioTeleTest {
    @Test
    public void createOpensTheDoorAndDestroyClosesIt() {
        ServiceController<ServicioTele> controller = Robolectric.buildService(ServicioTele.class).create();
        ServicioTele service = controller.get();
        ServerSocket socket = service.puerta.serverSocket;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(socket.isBound());
        assertFalse(socket.isClosed());
        controller.destroy();
        assertTrue(socket.isClosed());
        assertNull(service.puerta.serverSocket);
    }
}
