/*
 * STAND-IN for the NorbeVio backend, a server that can't be had here; not part of the app.
 * A plain HTTP server (the JDK's com.sun.net.httpserver) with its data in memory: accounts,
 * sign-in with the app's content, profiles, friends, channels (from channels.txt beside it),
 * videos (bytes in, bytes out), comments, and blank placeholder images. It answers the requests
 * the app sends, in the XML its parsers read.
 *
 * Start: java -cp target/classes backend.BackendServer [port, default 8080] [version, default 1.0.0]
 * The version is what the app's version check is told.
 *
 * Each answer leaves after LATENCY_MS, as over a phone network: the app's loading screens start
 * their request before they are shown, and an answer within a millisecond could reach the app
 * before its loading screen does.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class BackendServer implements HttpHandler {

    static final class User {
        String id, name, password, sex, age, mobile, email, location = "", rank = "Newcomer", starsign = "Aries";
        final Set<String> friends = new LinkedHashSet<String>();
    }

    static final class Video {
        String id, ownerId, title, description, channelId;
        byte[] bytes;
        final List<String[]> comments = new ArrayList<String[]>();
    }

    static final int LATENCY_MS = 150;

    // Videos on one page of the paged playlist: the app's 3 x 3 grid
    static final int PAGE_SIZE = 9;

    private final String version;
    private final HttpServer server;
    private final Map<String, String> channels = new LinkedHashMap<String, String>();
    private final Map<String, User> usersByName = new HashMap<String, User>();
    private final Map<String, User> usersById = new HashMap<String, User>();
    // In upload order
    private final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    private int lastId = 0;

    private BackendServer(int port, String version) throws IOException {
        this.version = version;
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("channels.txt"), "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && !line.startsWith("#")) {
                channels.put(parts[0], parts[1]);
            }
        }
        reader.close();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static BackendServer start(int port, String version) throws IOException {
        return new BackendServer(port, version);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "1.0.0");
        System.out.println("NorbeVio backend stand-in on http://localhost:" + backend.getPort()
                + "/, reporting version " + backend.version);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(LATENCY_MS);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("/WebSettings")) {
                sendXml(exchange, settings(query, base, exchange.getRequestBody()));
            } else if (path.equals("/LoadLivePlaylist")) {
                sendXml(exchange, playlists(query, base));
            } else if (path.startsWith("/videos/")) {
                Video video;
                synchronized (this) {
                    video = videos.get(path.substring("/videos/".length()));
                }
                send(exchange, video == null ? 404 : 200, "video/3gpp", video == null ? new byte[0] : video.bytes);
            } else if (path.startsWith("/images/")) {
                sendImage(exchange, path);
            } else if (path.equals("/update")) {
                send(exchange, 200, "text/plain", ("NorbeVio " + version + " is out.\n").getBytes("UTF-8"));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (InterruptedException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    // WebSettings: the requests answered with messages, and the sign-in and upload

    private synchronized String settings(Map<String, String> q, String base, InputStream body) throws IOException {
        String type = q.get("type");
        if ("version".equals(type)) {
            return message("version", version);
        } else if ("signup".equals(type)) {
            return signup(q);
        } else if ("signin".equals(type)) {
            return signin(q, base);
        }
        User user = usersByName.get(q.get("sessionid"));
        if (user == null) {
            return error("Please sign in again.");
        } else if ("friends".equals(type)) {
            return friends(user, q);
        } else if ("videos".equals(type)) {
            Video video = videos.get(q.get("id"));
            if (video == null || !video.ownerId.equals(user.id) || !"delete".equals(q.get("action"))) {
                return error("No such video of yours.");
            }
            videos.remove(video.id);
            return message("ok", "Video removed.");
        } else if ("user".equals(type)) {
            return profile(user, q);
        } else if ("comment".equals(type)) {
            Video video = videos.get(q.get("id"));
            String text = q.get("message");
            if (video == null || text == null || text.length() == 0) {
                return error("The comment could not be added.");
            }
            video.comments.add(new String[] {user.id, user.name, text});
            return message("ok", "Comment added.");
        } else if ("upload".equals(type)) {
            return upload(user, q, base, body);
        }
        return error("Unknown request.");
    }

    private String signup(Map<String, String> q) {
        String[] required = {"userid", "password", "sex", "age", "mobile", "email"};
        for (int i = 0; i < required.length; i++) {
            if (q.get(required[i]) == null || q.get(required[i]).length() == 0) {
                return error("Please fill in " + required[i] + ".");
            }
        }
        if (usersByName.containsKey(q.get("userid"))) {
            return error("The username " + q.get("userid") + " is taken.");
        }
        User user = new User();
        user.id = String.valueOf(++lastId);
        user.name = q.get("userid");
        user.password = q.get("password");
        user.sex = q.get("sex");
        user.age = q.get("age");
        user.mobile = q.get("mobile");
        user.email = q.get("email");
        usersByName.put(user.name, user);
        usersById.put(user.id, user);
        return message("ok", "Welcome to NorbeVio!");
    }

    private String signin(Map<String, String> q, String base) {
        User user = usersByName.get(q.get("userid"));
        if (user == null) {
            return error("Unknown user " + q.get("userid") + ".");
        } else if (!user.password.equals(q.get("password"))) {
            return error("Wrong password.");
        }
        StringBuilder xml = new StringBuilder("<content>");
        xml.append(element("user", user.id, user.name, user.sex, user.age, user.location, user.rank, user.starsign));
        xml.append(element("config", base + "/images/avatars/" + user.id + ".png",
                base + "/images/backgrounds/" + user.id + ".png", "3366CC", "FFFFFF"));
        for (String friendId : user.friends) {
            xml.append(element("friend", friendId, usersById.get(friendId).name));
        }
        for (Video video : videos.values()) {
            if (video.ownerId.equals(user.id)) {
                xml.append(element("video", video.id, video.title, base + "/videos/" + video.id));
            }
        }
        for (Map.Entry<String, String> channel : channels.entrySet()) {
            xml.append(element("channel", channel.getKey(), channel.getValue()));
        }
        return xml.append("</content>").toString();
    }

    private String friends(User user, Map<String, String> q) {
        String friendId = q.get("id");
        if ("add".equals(q.get("action")) && usersById.containsKey(friendId) && !friendId.equals(user.id)) {
            user.friends.add(friendId);
            return message("ok", "Friend added.");
        } else if ("delete".equals(q.get("action")) && user.friends.remove(friendId)) {
            return message("ok", "Friend removed.");
        }
        return error("No such friend.");
    }

    private String profile(User user, Map<String, String> q) {
        String age = q.get("age");
        if (age == null || !age.matches("[0-9]{1,3}")) {
            return error("Please enter your age.");
        }
        user.sex = q.get("sex");
        user.age = age;
        user.location = q.get("location") == null ? "" : q.get("location");
        user.starsign = q.get("starsign");
        return message("ok", "Profile saved.");
    }

    private String upload(User user, Map<String, String> q, String base, InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = body.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        if (q.get("name") == null || q.get("name").length() == 0 || !channels.containsKey(q.get("channel"))) {
            return error("The video needs a name and a channel.");
        }
        Video video = new Video();
        video.id = String.valueOf(++lastId);
        video.ownerId = user.id;
        video.title = q.get("name");
        video.description = q.get("description");
        video.channelId = q.get("channel");
        video.bytes = bytes.toByteArray();
        videos.put(video.id, video);
        return element("video", video.id, base + "/videos/" + video.id);
    }

    // LoadLivePlaylist: a playlist, a page of one, or a video's comments

    private synchronized String playlists(Map<String, String> q, String base) {
        if ("comments".equals(q.get("display"))) {
            Video video = videos.get(q.get("id"));
            StringBuilder xml = new StringBuilder("<comments>");
            for (int i = 0; video != null && i < video.comments.size(); i++) {
                String[] comment = video.comments.get(i);
                xml.append(element("comment", String.valueOf(i + 1), comment[1], comment[0], video.id, comment[2]));
            }
            return xml.append("</comments>").toString();
        }
        List<Video> list = playlist(q.get("channel"));
        if (q.get("id") == null) {
            StringBuilder xml = new StringBuilder("<playlists>");
            for (Video video : list) {
                User owner = usersById.get(video.ownerId);
                xml.append(element("playlist", video.id, base + "/videos/" + video.id, video.title, owner.name, owner.id));
            }
            return xml.append("</playlists>").toString();
        }
        int page = Math.max(1, Integer.parseInt(q.get("id")));
        StringBuilder xml = new StringBuilder("<playlists count=\"" + list.size() + "\">");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            Video video = list.get(i);
            User owner = usersById.get(video.ownerId);
            xml.append(element("playlist", video.title, video.id, owner.name, base + "/videos/" + video.id,
                    base + "/images/thumbnails/" + video.id + ".png", owner.id));
        }
        return xml.append("</playlists>").toString();
    }

    /**
     * Newest first: every video for live, a channel's by its name, or a user's by the user's id.
     */
    private List<Video> playlist(String channel) {
        String channelId = null;
        for (Map.Entry<String, String> entry : channels.entrySet()) {
            if (entry.getKey().equals(channel) || entry.getValue().equals(channel)) {
                channelId = entry.getKey();
            }
        }
        List<Video> list = new ArrayList<Video>();
        for (Video video : videos.values()) {
            if ("live".equals(channelId) || video.channelId.equals(channelId)
                    || (channelId == null && video.ownerId.equals(channel))) {
                list.add(0, video);
            }
        }
        return list;
    }

    // Answers

    private static String message(String type, String text) {
        return "<messages>" + element("message", type, text) + "</messages>";
    }

    private static String error(String text) {
        return message("error", text);
    }

    /**
     * An empty element whose attributes are named a0, a1, ... in order: the app reads them by
     * their place.
     */
    private static String element(String name, String... values) {
        StringBuilder xml = new StringBuilder("<").append(name);
        for (int i = 0; i < values.length; i++) {
            String value = values[i] == null ? "" : values[i];
            xml.append(" a").append(i).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;")).append('"');
        }
        return xml.append("/>").toString();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    // A plus sign is taken as it is, not as a space, so only %XX is decoded
                    query.put(pair.substring(0, equals),
                            URLDecoder.decode(pair.substring(equals + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void sendXml(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<norbevio>" + body + "</norbevio>\n").getBytes("UTF-8"));
    }

    /**
     * A blank placeholder PNG, sized for its use: an avatar, a background or a thumbnail.
     */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        int width, height;
        if (path.startsWith("/images/avatars/")) {
            width = 40;
            height = 40;
        } else if (path.startsWith("/images/backgrounds/")) {
            width = 176;
            height = 180;
        } else if (path.startsWith("/images/thumbnails/")) {
            width = 40;
            height = 24;
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, width == 176 ? 0x202020 : 0x808080);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
