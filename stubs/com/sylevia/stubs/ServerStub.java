/*
 * Stand-in for the Squore server, which cannot be had here. A small HTTP server on loopback that
 * answers what the agent asks: its version, a token for one user, the agent jar and its MD5, the
 * replacer jar, and each part of the workspace as a zip of a folder.
 */
package com.sylevia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * java -cp target/test-classes com.sylevia.stubs.ServerStub PORT VERSION USER PASSWORD TOKEN
 * AGENT_JAR REPLACER_JAR PARTS_DIR
 * <p>
 * PARTS_DIR holds one folder a part (libraries, configuration, addons, perl, tclsh). A part's ETag
 * stays the same while its folder does.
 * </p>
 */
public final class ServerStub {

    private final HttpServer server;
    private final String version;
    private final String basicAuthorization;
    private final String token;
    private final Path agentJar;
    private final Path replacerJar;
    private final Path partsDir;

    public ServerStub(int port, String version, String user, String password, String token,
            Path agentJar, Path replacerJar, Path partsDir) throws IOException {
        this.version = version;
        this.basicAuthorization = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.token = token;
        this.agentJar = agentJar;
        this.replacerJar = replacerJar;
        this.partsDir = partsDir;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/api/", this::handle);
    }

    /**
     * Starts serving and returns the port.
     */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = exchange.getRequestURI().getPath().substring("/api/".length());
            final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (path.equals("about")) {
                send(exchange, 200, "application/json", "{\"serverVersion\":\"" + version + "\"}");
            } else if (path.equals("token")) {
                if (basicAuthorization.equals(authorization)) {
                    send(exchange, 200, "text/plain", token);
                } else {
                    sendError(exchange, 401, "Bad user or password");
                }
            } else if (!("Bearer " + token).equals(authorization)) {
                sendError(exchange, 401, "Invalid token");
            } else if (path.equals("agent/md5")) {
                send(exchange, 200, "text/plain", md5(Files.readAllBytes(agentJar)));
            } else if (path.equals("agent/download")) {
                send(exchange, 200, "application/java-archive", Files.readAllBytes(agentJar));
            } else if (path.equals("agent/download/replacer")) {
                send(exchange, 200, "application/java-archive", Files.readAllBytes(replacerJar));
            } else if (path.startsWith("agent/download/") && Files.isDirectory(partsDir.resolve(path.substring(15)))) {
                sendPart(exchange, partsDir.resolve(path.substring(15)));
            } else {
                sendError(exchange, 404, "Not found: " + path);
            }
        }
    }

    private static void sendPart(HttpExchange exchange, Path dir) throws IOException {
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            for (Path file : files) {
                final String name = dir.relativize(file).toString().replace('\\', '/');
                final byte[] bytes = Files.readAllBytes(file);
                zip.putNextEntry(new ZipEntry(name));
                zip.write(bytes);
                zip.closeEntry();
                content.write(name.getBytes(StandardCharsets.UTF_8));
                content.write(bytes);
            }
        }
        final String etag = md5(content.toByteArray());
        final String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null && etag.equals(ifNoneMatch.replace("\"", ""))) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            send(exchange, 200, "application/zip", zipped.toByteArray());
        }
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "application/json", "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}");
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        final ServerStub stub = new ServerStub(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4],
                Paths.get(args[5]), Paths.get(args[6]), Paths.get(args[7]));
        System.out.println("Serving on http://127.0.0.1:" + stub.start() + "/");
    }
}
