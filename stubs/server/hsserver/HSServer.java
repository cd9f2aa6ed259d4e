/*
 * HSServer: a stand-in for the home-automation server, for tests and tries. It speaks the wire
 * protocol of the app's TCP class to one app client at a time, answering every command from
 * the JSON data file it loads and applying control commands to that data (in memory only).
 * It listens on 127.0.0.1 only.
 *
 * Start:  java -cp gson-2.11.0.jar stubs/server/hsserver/HSServer.java <port> <data.json> [deployDir]
 * In tests: HSServer s = HSServer.start(0, dataFile, deployDir); s.port(); s.command("time");
 *           s.received(); s.data(); s.stop();
 *
 * Data file (a JSON object; field names inside records are those of the app's component classes):
 *   keyText, user, password          AUTHENTICATEENC key text and the accepted login
 *   version                          VERSIONS reply, e.g. "3.0.0.500|4.0.2"
 *   devices      [DeviceInfo]        (ref, Value, Status{status,imagefile}, Control[CAPIControl]...)
 *   events       [EventInfo]         thermostats [Thermostat] (Sensors keyed "K"+SensNumber)
 *   cameras      [CameraInfo]        energy [EnergyInfo]     energyGraphs [Pair{Name,Value,Tag}]
 *   players      [MusicInfo]         zones [MusicZones]
 *   library      {"plugin|api": {"tracks":[{Track,Artist,Album,Genre}], "playlists":{"name":["track"]}}}
 *   playlists    {"plugin|api": [CurrentPlaylist]}   (the player's current playlist)
 *   rss          {"url": {"table|item": ["row0","row1"]}}
 *   scripts      {"file": "text with {proc} and {params}"}
 *   triggered, cameraActions, voice  arrays the server appends TRIGGEREVENT/CAMERAACTION/VOICECOMMAND to
 *
 * Operator lines (stdin, or command(line)):
 *   deploy [folder] [config.xml]   SENDFILE every file of the folder (default: deployDir), then LOADCONFIG
 *   broadcast <text>|<dd.HH:mm:ss> action <type>|<param1>|<param2>   wav <file>   mp3 <cachefile>
 *   device <ref> <value> [status]  music <plugin> <api> <type>   rss <url>|<table>|<item>|<value>
 *   therm                          time                          raw <frame>
 *
 * PLAYERCOMMAND codes (player state: 1 playing, 2 stopped, 3 paused):
 *   1 play, 2 stop, 3 resume, 4 pause, 5 volume down 5, 6 next, 7 previous (in the current
 *   playlist), 8 mute on, 9 mute off, 10 shuffle=param, 11 repeat=param, 12 volume up 5,
 *   16 volume=param, 17 skip to track param (name or index in the current playlist),
 *   18 position=param, 19 add library tracks matching artist|album|track to the current playlist.
 */

package hsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;

public class HSServer {
    static final char END = (char) 2, SEP3 = (char) 3, SEP4 = (char) 4;
    static final Charset IN_CS = Charset.forName("windows-1252");

    private final ServerSocket server;
    private final JsonObject data;
    private final File deployDir;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Object sendLock = new Object();
    private volatile Socket client;
    private volatile boolean running = true;
    volatile boolean verbose;

    private HSServer(int port, File dataFile, File deployDir) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        this.deployDir = deployDir;
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "HSServer-accept");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts listening on 127.0.0.1:port (0 = any free port). I/O errors are thrown unchecked. */
    public static HSServer start(int port, File dataFile, File deployDir) {
        try {
            return new HSServer(port, dataFile, deployDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    /** The live data tree; lock on it when reading while a client is active. */
    public JsonObject data() { return data; }

    /** Snapshot of every command frame received so far, as "CMD|data". */
    public List<String> received() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    public void stop() {
        running = false;
        try { server.close(); } catch (IOException ignored) { }
        Socket c = client;
        if (c != null) try { c.close(); } catch (IOException ignored) { }
    }

    /** Runs one operator line, exactly as if typed on stdin. */
    public void command(String line) {
        line = line.trim();
        if (line.isEmpty()) return;
        int sp = line.indexOf(' ');
        String word = sp < 0 ? line : line.substring(0, sp), rest = sp < 0 ? "" : line.substring(sp + 1).trim();
        try {
            synchronized (data) {
                switch (word) {
                    case "deploy": deployLine(rest); break;
                    case "broadcast": push("BROADCAST|" + (rest.contains("|") ? rest : rest + "|00.00:00:05")); break;
                    case "action": push("CLIENTACTION|" + rest); break;
                    case "wav": push("PLAYWAV|" + Base64.getEncoder().encodeToString(Files.readAllBytes(new File(rest).toPath()))); break;
                    case "mp3": push("PLAYMP3|" + rest); break;
                    case "device": {
                        String[] a = rest.split(" ", 3);
                        JsonObject d = device(a[0]);
                        if (d == null) { log("no device " + a[0]); break; }
                        push(setDevice(d, parse(a[1]), a.length > 2 ? a[2] : null));
                        break;
                    }
                    case "music": push("MUSICCHANGE|" + String.join("|", rest.split("\\s+"))); break;
                    case "rss": push("RSSDATACHANGE|" + String.join(String.valueOf(SEP3), rest.split("\\|", 4))); break;
                    case "therm": push("THERMOSTATCHANGE|" + arr("thermostats")); break;
                    case "time": push("TIMECHANGE|-"); break;
                    case "raw": push(rest); break;
                    default: log("unknown operator line: " + line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java -cp gson.jar HSServer.java <port> <data.json> [deployDir]");
            System.exit(1);
        }
        HSServer s = start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? new File(args[2]) : null);
        s.verbose = true;
        System.out.println("HSServer listening on 127.0.0.1:" + s.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            try { s.command(line); } catch (RuntimeException e) { System.out.println("error: " + e); }
        }
        Thread.sleep(Long.MAX_VALUE);   // stdin closed: keep serving
    }

    // ---------------------------------------------------------------- connection handling

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                Socket old = client;
                client = s;
                if (old != null) try { old.close(); } catch (IOException ignored) { }
                log("client connected " + s.getRemoteSocketAddress());
                Thread t = new Thread(() -> serve(s), "HSServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try (Reader in = new InputStreamReader(s.getInputStream(), IN_CS)) {
            StringBuilder buf = new StringBuilder();
            char[] cb = new char[16000];
            int n;
            while ((n = in.read(cb)) > 0) {
                buf.append(cb, 0, n);
                int end;
                while ((end = buf.indexOf(String.valueOf(END))) >= 0) {
                    String frame = buf.substring(0, end);
                    buf.delete(0, end + 1);
                    if (!frame(s, frame)) { s.close(); return; }
                }
            }
        } catch (IOException e) {
            log("client gone: " + e.getMessage());
        } finally {
            if (client == s) client = null;
        }
    }

    /** Handles one frame TYPE|id|CMD|data; returns false when the connection should close. */
    private boolean frame(Socket s, String frame) throws IOException {
        String[] f = frame.split("\\|", 4);
        String type = f[0], id = get(f, 1), cmd = get(f, 2), arg = get(f, 3);
        received.add(cmd + "|" + arg);
        log("<- " + cmd + "|" + arg);
        if (type.equals("DISCONNECT") || cmd.equals("DISCONNECT")) return false;
        List<String> pushes = new ArrayList<>();
        String reply;
        synchronized (data) {
            try {
                reply = handle(cmd, arg, pushes);
            } catch (RuntimeException e) {
                reply = "ERROR " + e;
            }
        }
        if (!type.equals("COMMAND_NOACK")) send(s, id + "|" + reply);
        for (String p : pushes) send(s, p);
        return true;
    }

    private void send(Socket s, String frame) throws IOException {
        log("-> " + frame);
        synchronized (sendLock) {
            OutputStream o = s.getOutputStream();
            o.write((frame + END).getBytes(StandardCharsets.UTF_8));
            o.flush();
        }
    }

    /** Sends a push frame to the current client, if any. */
    private void push(String frame) {
        Socket c = client;
        if (c == null) { log("no client, dropped: " + frame); return; }
        try { send(c, frame); } catch (IOException e) { log("send failed: " + e.getMessage()); }
    }

    // ---------------------------------------------------------------- commands

    private String handle(String cmd, String arg, List<String> pushes) {
        String[] a = arg.split("\\|", -1);
        switch (cmd) {
            case "CONNECT": case "NULL": return "OK";
            case "VERSIONS": return str(data, "version");
            case "AUTHENTICATEENC": {
                String[] up = arg.split("::", 2);
                try {
                    return login(decrypt(up[0]), decrypt(get(up, 1)));
                } catch (Exception e) {
                    return "Bad user name or password";
                }
            }
            case "AUTHENTICATE": {
                String[] up = arg.split(":", -1);
                return login(up[0], get(up, 1));
            }
            case "GETDEVICES": return arr("devices").toString();
            case "GETEVENTS": return arr("events").toString();
            case "GETTHERMOSTATS": return arr("thermostats").toString();
            case "GETCAMERAS": return arr("cameras").toString();
            case "GETENERGY": return arr("energy").toString();
            case "GETENERGYGRAPHS": return arr("energyGraphs").toString();
            case "GETMUSIC": {
                JsonObject o = new JsonObject();
                o.add("players", arr("players"));
                o.add("zones", arr("zones"));
                return o.toString();
            }
            case "GETPLAYER": {
                JsonObject p = player(a[0], get(a, 1));
                return p == null ? "{}" : p.toString();
            }
            case "GETMUSICLIST": return musicList(a);
            case "GETPLAYLIST": {
                JsonObject p = player(a[0], get(a, 1));
                return p == null ? "[]" : currentPlaylist(p).toString();
            }
            case "PLAYMUSIC": return playMusic(a, pushes);
            case "PLAYERCOMMAND": return playerCommand(a, pushes);
            case "THERMOSTATCOMMAND": return thermostatCommand(a, pushes);
            case "CONTROLDEVICE": {
                JsonObject d = device(a[0]);
                if (d == null) return "ERROR no device " + a[0];
                String label = get(a, 4);
                for (JsonElement e : arr(d, "Control")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!label.isEmpty() && str(c, "Label").equals(label) && isNum(str(c, "ControlValue"))) {
                        pushes.add(setDevice(d, parse(str(c, "ControlValue")), label));
                        return "OK";
                    }
                }
                pushes.add(setDevice(d, parse(get(a, 2)), null));
                return "OK";
            }
            case "SETDEVICEVALUE": {
                JsonObject d = device(a[0]);
                if (d == null) return "ERROR no device " + a[0];
                pushes.add(setDevice(d, parse(get(a, 1)), null));
                return "OK";
            }
            case "TRIGGEREVENT": arr(data, "triggered", true).add(arg); return "OK";
            case "CAMERAACTION": arr(data, "cameraActions", true).add(arg); return "OK";
            case "VOICECOMMAND": arr(data, "voice", true).add(arg); return "OK";
            case "RUNSCRIPT": {
                String[] r = arg.split("\\|", 3);
                JsonObject scripts = obj(data, "scripts");
                if (!scripts.has(r[0])) return "Script not found: " + r[0];
                return str(scripts, r[0]).replace("{proc}", get(r, 1)).replace("{params}", get(r, 2));
            }
            case "GETRSS": {
                JsonObject feed = obj(obj(data, "rss"), a[0]);
                JsonElement rows = feed.get(get(a, 1) + "|" + get(a, 2));
                if (rows == null || !rows.isJsonArray()) return "";
                List<String> list = new ArrayList<>();
                for (JsonElement e : rows.getAsJsonArray()) list.add(e.getAsString());
                int row = (int) parse(get(a, 3));
                if (row < 0) return String.join(String.valueOf(SEP4), list);
                return row < list.size() ? list.get(row) : "";
            }
            default: return "ERROR unknown command";
        }
    }

    private String login(String user, String pass) {
        return user.equals(str(data, "user")) && pass.equals(str(data, "password")) ? "OK" : "Bad user name or password";
    }

    /** The app's cipher: key = first 16 bytes of SHA-256(keyText), AES/ECB/PKCS5Padding, Base64. */
    private String decrypt(String b64) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(str(data, "keyText").getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- devices

    private JsonObject device(String ref) {
        for (JsonElement e : arr("devices"))
            if (same(str(e.getAsJsonObject(), "ref"), ref)) return e.getAsJsonObject();
        return null;
    }

    /** Sets Value and Status.status (given, else the label of a control with that value, else the
     *  value text) and returns the DEVICECHANGE frame. */
    private String setDevice(JsonObject d, double value, String status) {
        String text = fmt(value);
        if (status == null) {
            status = text;
            for (JsonElement e : arr(d, "Control")) {
                JsonObject c = e.getAsJsonObject();
                if (same(str(c, "ControlValue"), text)) { status = str(c, "Label"); break; }
            }
        }
        d.addProperty("Value", value);
        JsonObject st = obj(d, "Status", true);
        st.addProperty("status", status);
        return "DEVICECHANGE|" + str(d, "ref") + "|-|" + text + "|" + str(st, "imagefile") + "|" + status;
    }

    // ---------------------------------------------------------------- thermostats

    private String thermostatCommand(String[] a, List<String> pushes) {
        JsonObject sensor = null;
        for (JsonElement e : arr("thermostats")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "PlugName").equals(a[0]) && same(str(t, "ThermNumber"), get(a, 1))) {
                sensor = obj(t, "Sensors").getAsJsonObject("K" + (int) parse(get(a, 2)));
                break;
            }
        }
        if (sensor == null) return "ERROR no thermostat " + a[0] + "|" + get(a, 1) + "|" + get(a, 2);
        String[] fields = {"Current_HeatSet", "Current_CoolSet", "Current_Set_Mode", "Current_Fan_Set", "Current_Hold_Set"};
        for (int i = 0; i < fields.length; i++) {
            String v = get(a, 3 + i);
            if (isNum(v) && parse(v) != -1) sensor.addProperty(fields[i], Math.round(parse(v)));
        }
        pushes.add("THERMOSTATCHANGE|" + arr("thermostats"));
        return "OK";
    }

    // ---------------------------------------------------------------- music

    /** A player matched by a0_PINum or a0_PlugName, and a0_APINum. */
    private JsonObject player(String id, String api) {
        for (JsonElement e : arr("players")) {
            JsonObject p = e.getAsJsonObject();
            if ((same(str(p, "a0_PINum"), id) || str(p, "a0_PlugName").equals(id)) && same(str(p, "a0_APINum"), api)) return p;
        }
        return null;
    }

    private static String key(JsonObject p) {
        return str(p, "a0_PlugName") + "|" + (int) parse(str(p, "a0_APINum"));
    }

    private JsonArray currentPlaylist(JsonObject p) { return arr(obj(data, "playlists", true), key(p), true); }

    /** Library tracks matching every non-empty filter; a playlist filter keeps the playlist's order. */
    private List<JsonObject> tracks(JsonObject lib, String artist, String album, String genre, String track, String playlist) {
        List<JsonObject> all = new ArrayList<>(), out = new ArrayList<>();
        for (JsonElement e : arr(lib, "tracks")) all.add(e.getAsJsonObject());
        if (!playlist.isEmpty()) {
            List<JsonObject> inList = new ArrayList<>();
            for (JsonElement n : arr(obj(lib, "playlists"), playlist))
                for (JsonObject t : all) if (str(t, "Track").equals(n.getAsString())) { inList.add(t); break; }
            all = inList;
        }
        for (JsonObject t : all)
            if (match(t, "Artist", artist) && match(t, "Album", album) && match(t, "Genre", genre) && match(t, "Track", track))
                out.add(t);
        return out;
    }

    private static boolean match(JsonObject t, String field, String want) {
        return want.isEmpty() || str(t, field).equalsIgnoreCase(want);
    }

    private String musicList(String[] a) {
        String kind = a[0];
        JsonObject lib = obj(obj(data, "library"), get(a, 1) + "|" + (int) parse(get(a, 2)));
        Collection<String> names = new TreeSet<>();
        switch (kind) {
            case "PLAYLISTS": names.addAll(obj(lib, "playlists").keySet()); break;
            case "PLAYLISTTRACKS":
                names = new ArrayList<>();
                for (JsonElement e : arr(obj(lib, "playlists"), get(a, 6))) names.add(e.getAsString());
                break;
            case "ARTISTS": case "ALBUMS": case "GENRES": case "TRACKS": {
                String field = kind.equals("ARTISTS") ? "Artist" : kind.equals("ALBUMS") ? "Album" : kind.equals("GENRES") ? "Genre" : "Track";
                for (JsonObject t : tracks(lib, get(a, 3), get(a, 4), get(a, 5), "", "")) names.add(str(t, field));
                break;
            }
            default: return "ERROR unknown list " + kind;
        }
        JsonArray out = new JsonArray();
        for (String n : names) out.add(n);
        return out.toString();
    }

    /** PINum|APINum|artist|album|playlist|genre|track|x|y|starttrack */
    private String playMusic(String[] a, List<String> pushes) {
        JsonObject p = player(a[0], get(a, 1));
        if (p == null) return "ERROR no player " + a[0] + "|" + get(a, 1);
        JsonObject lib = obj(obj(data, "library"), key(p));
        List<JsonObject> found = tracks(lib, get(a, 2), get(a, 3), get(a, 5), get(a, 6), get(a, 4));
        if (!found.isEmpty()) {
            JsonObject t = found.get(0);
            for (JsonObject f : found) if (!get(a, 9).isEmpty() && str(f, "Track").equals(get(a, 9))) t = f;
            setTrack(p, t);
        }
        p.addProperty("b00_PlayerState", 1);
        pushes.add("MUSICCHANGE|" + key(p) + "|1");
        return "OK";
    }

    private String playerCommand(String[] a, List<String> pushes) {
        JsonObject p = player(a[0], get(a, 1));
        if (p == null) return "ERROR no player " + a[0] + "|" + get(a, 1);
        int code = (int) parse(get(a, 2));
        String param = get(a, 3);
        JsonArray list = currentPlaylist(p);
        switch (code) {
            case 1: case 3: p.addProperty("b00_PlayerState", 1); break;
            case 2: p.addProperty("b00_PlayerState", 2); break;
            case 4: p.addProperty("b00_PlayerState", 3); break;
            case 5: p.addProperty("b01_Volume", Math.max(0, (int) parse(str(p, "b01_Volume")) - 5)); break;
            case 6: case 7: {
                int i = indexOf(list, str(p, "b03_Track_Stream_Title")) + (code == 6 ? 1 : -1);
                if (i >= 0 && i < list.size()) setTrack(p, list.get(i).getAsJsonObject());
                break;
            }
            case 8: case 9: p.addProperty("b07_PlayerMute", code == 8); break;
            case 10: p.addProperty("b08_Shuffle", (int) parse(param)); break;
            case 11: p.addProperty("b09_Repeat", (int) parse(param)); break;
            case 12: p.addProperty("b01_Volume", Math.min(100, (int) parse(str(p, "b01_Volume")) + 5)); break;
            case 16: p.addProperty("b01_Volume", (int) parse(param)); break;
            case 17: {
                int i = indexOf(list, param);
                if (i < 0 && isNum(param)) i = (int) parse(param);
                if (i < 0 || i >= list.size()) return "ERROR no track " + param;
                setTrack(p, list.get(i).getAsJsonObject());
                break;
            }
            case 18: p.addProperty("b02_PlayerPosition", (int) parse(param)); break;
            case 19:
                if ((param + get(a, 4) + get(a, 5)).isEmpty()) return "ERROR nothing to add";
                for (JsonObject t : tracks(obj(obj(data, "library"), key(p)), param, get(a, 4), "", get(a, 5), "")) {
                    JsonObject e = new JsonObject();
                    e.addProperty("Track", str(t, "Track"));
                    e.addProperty("Artist", str(t, "Artist"));
                    e.addProperty("Album", str(t, "Album"));
                    e.addProperty("Length", str(t, "Length"));
                    e.addProperty("Key", String.valueOf(list.size() + 1));
                    list.add(e);
                }
                break;
            default: return "ERROR unknown player code " + code;
        }
        pushes.add("MUSICCHANGE|" + key(p) + "|1");
        return "OK";
    }

    private static int indexOf(JsonArray list, String track) {
        for (int i = 0; i < list.size(); i++)
            if (str(list.get(i).getAsJsonObject(), "Track").equals(track)) return i;
        return -1;
    }

    private static void setTrack(JsonObject p, JsonObject t) {
        p.addProperty("b03_Track_Stream_Title", str(t, "Track"));
        p.addProperty("b05_Artist_Name", str(t, "Artist"));
        p.addProperty("b04_Album_Name", str(t, "Album"));
        p.addProperty("b02_PlayerPosition", 0);
        String[] length = str(t, "Length").split(":");
        p.addProperty("c10_Track_Length", length.length == 2 ? (int) (parse(length[0]) * 60 + parse(length[1])) : 0);
    }

    // ---------------------------------------------------------------- deploy

    /** "deploy [folder] [config.xml]" */
    private void deployLine(String rest) throws IOException {
        File dir = rest.isEmpty() ? deployDir : new File(rest);
        String xml = null;
        if (dir == null || !dir.isDirectory()) {
            int sp = rest.lastIndexOf(' ');
            if (sp > 0 && new File(rest.substring(0, sp)).isDirectory()) {
                dir = new File(rest.substring(0, sp));
                xml = rest.substring(sp + 1);
            } else if (!rest.isEmpty() && deployDir != null && deployDir.isDirectory()) {
                dir = deployDir;
                xml = rest;
            }
        }
        if (dir == null || !dir.isDirectory()) { log("deploy: no folder " + rest); return; }
        File[] files = dir.listFiles(File::isFile);
        Arrays.sort(files);
        for (File f : files) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            String b64 = Base64.getEncoder().encodeToString(bytes), name = f.getName();
            int off = 0;
            do {
                String chunk = b64.substring(off, Math.min(b64.length(), off + 8000));
                push("SENDFILE|" + (off == 0 ? "create" : "append") + "|" + bytes.length + "|" + name + "|" + chunk);
                off += 8000;
            } while (off < b64.length());
            push("SENDFILE|commit|" + bytes.length + "|" + name + "|");
            if (xml == null && name.toLowerCase().endsWith(".xml")) xml = name;
        }
        if (xml != null) push("LOADCONFIG|project|" + xml);
        else log("deploy: no .xml file, LOADCONFIG not sent");
    }

    // ---------------------------------------------------------------- JSON and text helpers

    private JsonArray arr(String field) { return arr(data, field); }

    /** The array/object under field; a detached empty one if missing, added to o only if create. */
    private static JsonArray arr(JsonObject o, String field) { return arr(o, field, false); }

    private static JsonArray arr(JsonObject o, String field, boolean create) {
        JsonElement e = o.get(field);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (create) o.add(field, a);
        return a;
    }

    private static JsonObject obj(JsonObject o, String field) { return obj(o, field, false); }

    private static JsonObject obj(JsonObject o, String field, boolean create) {
        JsonElement e = o.get(field);
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        JsonObject n = new JsonObject();
        if (create) o.add(field, n);
        return n;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String get(String[] a, int i) { return i < a.length ? a[i] : ""; }

    private static boolean isNum(String s) {
        try { Double.parseDouble(s.trim().replace(',', '.')); return true; } catch (RuntimeException e) { return false; }
    }

    private static double parse(String s) {
        return isNum(s) ? Double.parseDouble(s.trim().replace(',', '.')) : 0;
    }

    /** Numbers compare by value ("1" equals "1.0"), other text exactly. */
    private static boolean same(String a, String b) {
        return isNum(a) && isNum(b) ? parse(a) == parse(b) : a.equals(b);
    }

    private static String fmt(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf((long) v) : String.valueOf(v);
    }

    private void log(String s) {
        if (verbose) System.out.println(s.length() > 300 ? s.substring(0, 300) + "..." : s);
    }
}
