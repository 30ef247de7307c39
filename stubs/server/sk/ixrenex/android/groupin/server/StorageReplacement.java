// Replacement for the app's file storage (Amazon S3), which can't be had here: in memory, on
// loopback at the app's storage setting (aws_s3_endpoint), answering the S3 calls the AWS SDK makes
// for what the app does: put an object and get an object at path-style addresses (presigned links
// too). It also does what the storage pipeline behind the app does after an upload: an image gets
// a scaled copy under <bucket>-public/image-thumbnails/, and a video is moved from video/uploaded/
// to video/ with a -thumbnail-00001.png picture beside it (a plain placeholder, since no served
// package decodes video here).
package sk.ixrenex.android.groupin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Accepted connections are served one request each on a pool of four daemon threads, and uploads
 * over HTTP go through put, so they share one thread-safe object map with direct calls to put.
 */
public class StorageReplacement {

    public static final int PORT = 8090;
    private static final int THUMBNAIL_SIZE = 320;

    /** One stored object. */
    public static final class StoredObject {
        public final byte[] bytes;
        public final String contentType;

        StoredObject(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** "bucket/key" -> object. */
    public final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    // A plain socket server: the SDK reads the ETag header with its exact letter case, which the
    // JDK's HttpServer does not keep.
    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "storage-replacement");
        t.setDaemon(true);
        return t;
    });

    public StorageReplacement(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
    }

    public void start() {
        workers.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
    }

    /** Puts an object as an upload would, with what the pipeline does after it. */
    public void put(String bucket, String key, byte[] bytes, String contentType) throws IOException {
        if (key.startsWith("video/uploaded/")) {
            key = "video/" + key.substring("video/uploaded/".length());
            byte[] thumbnail = placeholderPng();
            objects.put(bucket + "/" + key + "-thumbnail-00001.png", new StoredObject(thumbnail, "image/png"));
            objects.put(bucket + "-public/" + key + "-thumbnail-00001.png", new StoredObject(thumbnail, "image/png"));
        } else if (key.startsWith("image/")) {
            byte[] thumbnail = thumbnail(bytes);
            if (thumbnail != null) {
                objects.put(bucket + "-public/image-thumbnails/" + key.substring("image/".length()), new StoredObject(thumbnail, "image/png"));
            }
        }
        objects.put(bucket + "/" + key, new StoredObject(bytes, contentType));
    }

    /** One request per connection. */
    private void serve(Socket client) {
        try (Socket connection = client;
             InputStream in = new BufferedInputStream(connection.getInputStream());
             OutputStream out = connection.getOutputStream()) {
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String method = requestLine[0];
            String target = requestLine[1];
            int query = target.indexOf('?');
            // The query string is dropped and the Authorization header is never read, so presigned
            // links never expire and bad signatures pass, whereas S3 rejects expired or wrongly
            // signed requests with 403.
            String path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), "UTF-8").substring(1);
            if (Boolean.getBoolean("replacement.log")) {
                System.out.println("storage: " + method + " " + path);
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            int slash = path.indexOf('/');
            // A GET on a bare bucket path gets 400 here, whereas S3 answers it with a listing of
            // the bucket's objects.
            if (slash <= 0) {
                respond(out, 400, "Bad Request", Map.of(), null, method);
                return;
            }
            String bucket = path.substring(0, slash);
            String key = path.substring(slash + 1);
            // Any bucket name is accepted, whereas S3 answers NoSuchBucket for a bucket that does
            // not exist.
            if ("PUT".equals(method)) {
                if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(headers.get("x-amz-content-sha256"))) {
                    // The chunk signatures are dropped unchecked, whereas S3 verifies each one
                    // against the request's signature.
                    body = unchunk(body);
                }
                put(bucket, key, body, headers.getOrDefault("content-type", "application/octet-stream"));
                respond(out, 200, "OK", Map.of("ETag", "\"" + md5Hex(body) + "\""), new byte[0], method);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                StoredObject object = objects.get(bucket + "/" + key);
                if (object == null) {
                    byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
                    respond(out, 404, "Not Found", Map.of("Content-Type", "application/xml"), error, method);
                } else {
                    // A Range header is ignored and the whole object comes back with 200, whereas
                    // S3 answers a range with 206 and just that slice; S3's Last-Modified header
                    // is not sent either.
                    respond(out, 200, "OK", Map.of("Content-Type", object.contentType, "ETag", "\"" + md5Hex(object.bytes) + "\""),
                            object.bytes, method);
                }
            } else {
                // DELETE, POST and the multipart upload calls all land here with 405, whereas S3
                // supports them.
                respond(out, 405, "Method Not Allowed", Map.of(), new byte[0], method);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
            return body.toByteArray();
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        return in.readNBytes(length);
    }

    private static void respond(OutputStream out, int status, String reason, Map<String, String> headers, byte[] body, String method) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        head.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        if (body != null && !"HEAD".equals(method)) {
            out.write(body);
        }
        out.flush();
    }

    /** The payload of an aws-chunked body: "size;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int lineEnd = i;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, i, lineEnd - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            i = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A scaled copy of the picture, at most THUMBNAIL_SIZE on its longer side; null if it is none. */
    private static byte[] thumbnail(byte[] picture) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(picture));
        if (source == null) {
            return null;
        }
        double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }

    /** The plain picture that stands for a video's first frame: a dark frame. */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage frame = new BufferedImage(THUMBNAIL_SIZE, THUMBNAIL_SIZE * 9 / 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(0x2B, 0x2B, 0x2B));
        g.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(frame, "png", out);
        return out.toByteArray();
    }
}
