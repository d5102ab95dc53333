/*
 * Copies stubs/cloud-data into a new temporary folder, starts a CloudServer on that copy and
 * points the app at it. The fixed base URL in Parameters.json is replaced with the server's own
 * base URL, and the ihmsensor.server system property is set to the same value. close stops the
 * server and clears the property, so tests open a Cloud in try-with-resources before starting the
 * app. none only sets the property to a loopback address, without any server.
 */
package com.HH.IHMSensor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import standin.CloudServer;

/** The cloud stand-in over a temporary copy of its sample data, with the app's setting pointing at it. */
final class Cloud implements AutoCloseable {
    final Path data;
    final CloudServer server;

    private Cloud(Path data, CloudServer server) {
        this.data = data;
        this.server = server;
    }

    static Cloud start() throws IOException {
        Path src = Path.of("stubs/cloud-data");
        Path data = Files.createTempDirectory("cloud-data");
        try (Stream<Path> files = Files.walk(src)) {
            // Files.walk lists each folder before its contents, so the folder exists before its
            // files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(to);
                else
                    Files.copy(p, to);
            }
        }
        CloudServer server = CloudServer.start(data, 0);
        Path params = data.resolve("Parameters.json");
        // Only that exact literal is replaced; a Parameters.json written with another base URL
        // would be left unchanged.
        Files.writeString(params, Files.readString(params).replace("http://127.0.0.1:18080/P/", server.baseUrl()));
        System.setProperty("ihmsensor.server", server.baseUrl());
        return new Cloud(data, server);
    }

    /** No server: the setting points at a closed loopback port. */
    static void none() {
        System.setProperty("ihmsensor.server", "http://127.0.0.1:9/P/");
    }

    Path file(String relative) {
        return data.resolve(relative);
    }

    @Override
    public void close() {
        server.stop();
        System.clearProperty("ihmsensor.server");
    }
}
