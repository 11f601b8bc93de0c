/*
 * Runs a test body on the JavaFX application thread and blocks until it ends, rethrowing whatever
 * it threw so JUnit reports the real failure. printed() makes the same call while System.out goes
 * to a buffer, and returns what was written.
 */
package com.selvatia.changeapk.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Runs test code on the JavaFX thread and captures what it prints. */
final class Fx {
    interface Task {
        void run() throws Exception;
    }

    /**
     * The toolkit starts once per JVM; turning implicit exit off keeps it alive after a test
     * closes its last window. The wait is capped at 60 seconds, after which get throws
     * TimeoutException.
     */
    static void run(Task task) throws Throwable {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // one toolkit serves every test class
        }
        Platform.setImplicitExit(false);
        FutureTask<Void> future = new FutureTask<>(() -> {
            task.run();
            return null;
        });
        Platform.runLater(future);
        try {
            future.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    static String printed(Task task) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The finally puts back the real stdout even when the task fails; the buffer is decoded as
        // UTF-8, the same charset the stream writes.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            run(task);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
