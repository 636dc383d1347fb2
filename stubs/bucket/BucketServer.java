// Stand-in for the app's storage bucket: a small HTTP file server over one folder (GET, PUT, DELETE).
package bucket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves {@code folder} as the bucket: the first path segment (the bucket name) is dropped and
 * the rest names a file under the folder, so {@code /motivation-bucket/common/x.json} is
 * {@code folder/common/x.json}. Names are percent-decoded, repeated slashes are folded and a
 * trailing space (the ".jpg " ending of the app's image URLs) is dropped.
 * Run: {@code java -cp target/classes bucket.BucketServer FOLDER [PORT]} (port 8321 by default).
 */
public class BucketServer implements Runnable {
    private final File root;
    private final ServerSocket socket;

    public BucketServer(File root, int port) throws IOException {
        this.root = root;
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static BucketServer start(File root, int port) throws IOException {
        BucketServer server = new BucketServer(root, port);
        Thread thread = new Thread(server, "bucket-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(() -> serve(client), "bucket-request").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            int length = 0;
            // Only Content-Length sizes a request body; a chunked body, which HTTP/1.1 servers
            // must accept, is not read here.
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            String method = requestLine.substring(0, requestLine.indexOf(' '));
            String target = requestLine.substring(method.length() + 1, requestLine.lastIndexOf(' ')).trim();
            File file = fileFor(target);
            int status = 200;
            byte[] body = new byte[0];
            if (method.equals("GET")) {
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                }
            } else if (method.equals("PUT")) {
                byte[] content = new byte[length];
                int read = 0;
                while (read < length) {
                    int n = in.read(content, read, length - read);
                    if (n < 0) throw new IOException("short body");
                    read += n;
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), content);
            } else if (method.equals("DELETE")) {
                status = file.delete() ? 200 : 404;
            } else {
                status = 405;
            }
            System.out.println("bucket: " + method + " " + target + " -> " + status);
            OutputStream out = s.getOutputStream();
            // Every non-200 status gets the reason " Error" rather than its standard phrase, and
            // Connection: close means each connection carries one request.
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + (target.endsWith(".json") ? "application/json" : "application/octet-stream") + "\r\n"
                    + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            System.out.println("bucket: request failed: " + e);
        }
    }

    private File fileFor(String target) throws IOException {
        String path = target.replaceAll("\\?.*$", "").replaceAll("^https?://[^/]*", "");
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8").trim().replaceAll("/+", "/");
        path = path.replaceFirst("^/[^/]*/?", "");
        return new File(root, path);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8321;
        new BucketServer(root, port).run();
    }
}
