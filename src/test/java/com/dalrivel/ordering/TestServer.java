/*
 * Runs the stub server as a child Java process shared by the whole test JVM, sends it control
 * requests, and drives the Robolectric main looper while tests wait. start counts any listener on
 * local port 443 as the server, launches the process up to three times when there is none, and
 * then resets it through control. launch blocks until the child prints its ready line and leaves a
 * thread to echo the rest. waitFor idles the main looper between checks, so that results posted
 * there are delivered.
 */
package com.dalrivel.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the replacement server of stubs/server once for the test JVM, resets its data, plays
 * its control calls, and waits for the app's network callbacks on the main looper.
 */
public class TestServer {
    public static synchronized void start() throws Exception {
        // A server of an earlier run may still be closing: a start that fails is tried again.
        for (int attempt = 0; !running(); attempt++) {
            // Reached only after three launches (attempts 0, 1 and 2) have all left the port
            // closed.
            if (attempt == 3) throw new IllegalStateException("the replacement server did not start");
            launch();
        }
        // This runs on every start, even when the server was already up, so each test begins from
        // the same data.
        control("reset", new JSONObject());
    }

    private static void launch() throws Exception {
        // Uses this JVM's classpath so the child can find stubserver.StubServer, and passes the
        // .p12 and data paths made absolute against the working directory.
        Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "stubserver.StubServer", new File("target/stub-server.p12").getAbsolutePath(),
                new File("stubs/server/data.json").getAbsolutePath())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Merged stderr means startup errors are echoed here too, while the method waits for the
        // ready line.
        while ((line = out.readLine()) != null && !line.contains("stub server ready")) {
            System.out.println(line);
        }
        // Output ended before the ready line, so the child has exited. The pause comes before
        // start checks the port again.
        if (line == null) {
            Thread.sleep(1000);
            return;
        }
        // Keeps the pipe drained after startup, so the child never blocks on a full output buffer.
        new Thread(() -> {
            try {
                for (String more = out.readLine(); more != null; more = out.readLine()) {
                    System.out.println("server: " + more);
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    private static boolean running() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** POSTs to /control/<path> and returns the "result" of the reply. */
    public static Object control(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api4.foodapp.example/control/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply sends the request. A status of 400 or more throws IOException here,
        // and a reply with no "result" key throws JSONException.
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(reply).get("result");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs the queued main-looper tasks so that callbacks posted from network threads
            // execute. The sleep gives those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
