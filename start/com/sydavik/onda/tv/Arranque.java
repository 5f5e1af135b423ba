/*
 * The start: runs the TV side under Robolectric, which plays the Android host here. It creates the
 * service and the screen, keeps the main looper running in real time, prints the door's TCP port,
 * prints what the screen's two lines show and each pairing request, answers a request from standard
 * input ("s" accepts, "n" rejects), and destroys both at the end of input. The app's preferences are
 * kept between runs in the folder -Dtele.estado (default target/estado-tele).
 */
package com.sydavik.onda.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PhoneLinkServer;
import unnamed.PlayerState;

public final class Arranque {
    private static final String END = "\u0004";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Tele.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves its main thread running: end explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Tele {
        @Test
        public void run() throws Exception {
            File saved = new File(System.getProperty("tele.estado", "target/estado-tele"));
            File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
            copyXml(saved, prefs);
            ServiceController<ServicioTele> service = Robolectric.buildService(ServicioTele.class).create();
            ActivityController<ActividadTele> screen = Robolectric.buildActivity(ActividadTele.class).setup();
            System.out.println("puerto " + service.get().puerta.serverSocket.getLocalPort());

            BlockingQueue<String> input = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        input.add(line.trim());
                    }
                } catch (IOException ignored) {
                }
                input.add(END);
            }, "entrada");
            reader.setDaemon(true);
            reader.start();

            ShadowLooper main = shadowOf(Looper.getMainLooper());
            TextView estado = screen.get().findViewById(R.id.estado);
            TextView procedencia = screen.get().findViewById(R.id.procedencia);
            TextView pregunta = screen.get().findViewById(R.id.pregunta);
            PhoneLinkServer.PairingRequest shownRequest = null;
            String shownText = null;
            String shownOrigin = null;
            long last = System.nanoTime();
            while (true) {
                String line = input.poll(10, TimeUnit.MILLISECONDS);
                long now = System.nanoTime();
                main.idleFor(Duration.ofNanos(now - last));
                last = now;
                PhoneLinkServer.PairingRequest request = PlayerState.pairingRequest.getValue();
                if (request != null && request != shownRequest) {
                    System.out.println(pregunta.getText() + " (s/n)");
                }
                shownRequest = request;
                String text = estado.getText().toString();
                if (!text.equals(shownText)) {
                    System.out.println("pantalla: " + text);
                    shownText = text;
                }
                String origin = procedencia.getText().toString();
                if (!origin.equals(shownOrigin)) {
                    System.out.println("procedencia: " + origin);
                    shownOrigin = origin;
                }
                if (END.equals(line)) {
                    break;
                } else if ("s".equals(line) || "n".equals(line)) {
                    screen.get().findViewById("s".equals(line) ? R.id.aceptar : R.id.rechazar).performClick();
                }
            }
            screen.destroy();
            service.destroy();
            main.idle();
            QueuedWork.waitToFinish();
            copyXml(prefs, saved);
            System.out.println("fin");
        }
    }

    private static void copyXml(File from, File to) throws IOException {
        File[] files = from.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
