/*
 * STAND-IN for the backup service that the WSJava MIDlet talks to (desktop Java SE,
 * for local runs and tests on 127.0.0.1 only; it is not the real service).
 * Sign-in ("activate") and billing ("subscription") are plain stand-ins too:
 * - activate registers an unknown e-mail with its PIN and answers success; a known
 *   e-mail with another PIN gets the wrong-PIN code (A03);
 * - the licence answer is always the free, unpaid one (license=2, expiry=0). Only a
 *   test's own call to setLicense() changes it, in memory; no request, setting or
 *   file can make it answer a paid licence.
 *
 * Protocol: POST /<command>, body = DataOutputStream writeInt(n) + n x (writeUTF key,
 * writeUTF value); commands activate, subscription, backup, list. Media upload:
 * POST /media?email=..&pin=..&type=4|5 with a multipart/form-data body (one file part).
 *
 * Data folder (loaded at start, readable by a person):
 *   <data>/<email>/account.txt           "pin=<PIN>"
 *   <data>/<email>/contacts/<id>.txt     first line the item's hash key, then the item text
 *   <data>/<email>/events/<id>.txt       likewise
 *   <data>/<email>/photos/, videos/      uploaded files under their paths below the memory card
 */
package backupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackupServer {

    /** One stored contact or event. */
    private static class Item {
        final int id;
        final String text;
        Item(int id, String text) { this.id = id; this.text = text; }
    }

    private static class User {
        String pin;
        /** type (1 contacts, 2 events) -> hash key -> item, in arrival order */
        final Map<Integer, LinkedHashMap<String, Item>> items = new HashMap<>();
        LinkedHashMap<String, Item> of(int type) {
            return items.computeIfAbsent(type, t -> new LinkedHashMap<>());
        }
    }

    private final File dataDir;
    private final Map<String, User> users = new HashMap<>();
    /** licences set by a test's own call; everyone else gets the free one */
    private final Map<String, long[]> licenses = new HashMap<>();
    private HttpServer server;

    public BackupServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        load();
    }

    /** Binds 127.0.0.1 (0 = a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The only way to make the stand-in answer a paid licence. */
    public synchronized void setLicense(String email, int type, long expiry) {
        licenses.put(email, new long[] {type, expiry});
    }

    // ---- data folder ----

    private static String folderOf(int type) {
        return type == 1 ? "contacts" : type == 2 ? "events" : type == 4 ? "photos" : "videos";
    }

    private void load() throws IOException {
        File[] dirs = dataDir.listFiles(File::isDirectory);
        if (dirs == null) return;
        for (File dir : dirs) {
            File account = new File(dir, "account.txt");
            if (!account.isFile()) continue;
            User user = new User();
            user.pin = read(account).trim().substring("pin=".length());
            for (int type = 1; type <= 2; type++) {
                File[] files = new File(dir, folderOf(type)).listFiles((d, n) -> n.matches("\\d+\\.txt"));
                if (files == null) continue;
                java.util.Arrays.sort(files, (a, b) -> Integer.compare(idOf(a), idOf(b)));
                for (File f : files) {
                    String content = read(f);
                    int nl = content.indexOf('\n');
                    user.of(type).put(content.substring(0, nl), new Item(idOf(f), content.substring(nl + 1)));
                }
            }
            users.put(dir.getName(), user);
        }
    }

    private static int idOf(File f) {
        return Integer.parseInt(f.getName().substring(0, f.getName().length() - 4));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String command = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = command.equals("media")
                    ? query(ex.getRequestURI().getRawQuery()) : params(body);
            String email = params.get("email");
            String pin = params.get("pin");
            User user = users.get(email);
            if (command.equals("activate") && user == null) {
                user = new User();
                user.pin = pin;
                write(new File(new File(dataDir, email), "account.txt"), "pin=" + pin + "\n");
                users.put(email, user);
            }
            boolean known = user != null && user.pin.equals(pin);
            if (command.equals("activate") || command.equals("subscription")) {
                answer(ex, 200, known ? licenseAnswer(email) : "<html><body>A03</body></html>\n");
            } else if (!known) {
                answer(ex, 403, "");
            } else if (command.equals("backup")) {
                answer(ex, 200, backup(email, user, params));
            } else if (command.equals("list")) {
                answer(ex, 200, list(user, Integer.parseInt(params.get("type"))), "application/octet-stream");
            } else if (command.equals("media")) {
                answer(ex, 200, media(email, ex, body, params.get("type")));
            } else {
                answer(ex, 404, "");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            answer(ex, 400, "");
        }
    }

    private String licenseAnswer(String email) {
        long[] license = licenses.getOrDefault(email, new long[] {2, 0});
        return "<html><body>A10</body></html>\nlicense=" + license[0] + "\nexpiry=" + license[1] + "\n";
    }

    /** Stores each item by hash key; one reply line per item "index,key,flag,serverId". */
    private String backup(String email, User user, Map<String, String> params) throws IOException {
        int type = Integer.parseInt(params.get("type"));
        int count = Integer.parseInt(params.get("count"));
        LinkedHashMap<String, Item> stored = user.of(type);
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String key = params.get("key" + i);
            String text = params.get("item" + i);
            Item item = stored.get(key);
            int flag = 0;
            if (item == null) {
                int id = 1;
                for (Item it : stored.values()) id = Math.max(id, it.id + 1);
                item = new Item(id, text);
                stored.put(key, item);
                write(new File(new File(new File(dataDir, email), folderOf(type)), id + ".txt"), key + "\n" + text);
                flag = 1;
            }
            reply.append(i).append(',').append(key).append(',').append(flag).append(',').append(item.id).append('\n');
        }
        return reply.toString();
    }

    private static byte[] list(User user, int type) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        LinkedHashMap<String, Item> stored = user.of(type);
        dos.writeInt(stored.size());
        for (Item item : stored.values()) dos.writeUTF(item.text);
        dos.close();
        return baos.toByteArray();
    }

    /** Keeps the file part of a multipart/form-data upload. */
    private String media(String email, HttpExchange ex, byte[] body, String type) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String head = new String(body, StandardCharsets.ISO_8859_1); // 1 char per byte keeps offsets
        int partStart = head.indexOf("--" + boundary);
        int headersEnd = head.indexOf("\r\n\r\n", partStart);
        String headers = head.substring(partStart, headersEnd);
        int fn = headers.indexOf("filename=\"") + 10;
        String filename = headers.substring(fn, headers.indexOf('"', fn));
        int dataStart = headersEnd + 4;
        int dataEnd = head.indexOf("\r\n--" + boundary, dataStart);
        File out = new File(new File(new File(dataDir, email), folderOf("5".equals(type) ? 5 : 4)), filename);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
        return "OK\n";
    }

    private static Map<String, String> params(byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (body.length == 0) return params;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(body));
        int n = dis.readInt();
        for (int i = 0; i < n; i++) params.put(dis.readUTF(), dis.readUTF());
        return params;
    }

    /** The query as the app sends it (values URL-encoded). */
    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (q == null) return params;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) baos.write(buf, 0, n);
        return baos.toByteArray();
    }

    private static void answer(HttpExchange ex, int code, String text) throws IOException {
        answer(ex, code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
    }

    private static void answer(HttpExchange ex, int code, byte[] data, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        BackupServer s = new BackupServer(new File(args[1]));
        int port = s.start(Integer.parseInt(args[0]));
        System.out.println("BackupServer (stand-in) listening on http://127.0.0.1:" + port
                + " , data in " + new File(args[1]).getAbsolutePath());
    }
}
