// Stand-in for the service's server (not the phone's code): the in-memory store it works on --
// users, lists of messages, photos with votes and comments, uploads, references -- seeded from a
// text file (see stubs/seed.txt for the format). What one request changes, a later one reads.
package stubs;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    /** A refusal the client shows to the user (reply type 2). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    static final int PAGE = 20;
    static final int PHOTO_MAX = 480;
    static final int PREVIEW_MAX = 160;

    static final class User {
        String login;
        String password;
        String name;
        byte[] avatar;
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> blocked = new HashSet<>();
        final Set<Long> starred = new HashSet<>();
        final Map<String, Object> settings = new LinkedHashMap<>();
        int reports;
    }

    static final class Msg {
        long id;
        int media; // 0 none, 1 photo, 3 audio
        String text;
        String replyTo = ""; // login of the author answered, for a message starting with @login
        String sender;
        long date;
        final List<String[]> comments = new ArrayList<>(); // {login, text}
        int photoId;
        byte[] image;
        int views;
        int upvotes;
        int downvotes;
        final Set<String> favoredBy = new HashSet<>();
        final Map<String, Integer> votes = new HashMap<>();
        byte[] audio;
        String contentType = "";
    }

    static final class Upload {
        int id;
        String owner;
        byte[] bytes;
        byte[] preview;
        Map<String, Object> params;
    }

    /** What a post did: the new message's id and the lists ("kind:name") that gained it. */
    static final class Posted {
        long id;
        final List<String> lists = new ArrayList<>();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Long>> lists = new LinkedHashMap<>();
    private final Map<Long, Msg> messages = new HashMap<>();
    private final Map<Integer, Long> photos = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final Map<String, String[]> references = new LinkedHashMap<>(); // ref -> {kind, name}
    private final List<String> reports = new ArrayList<>();
    private long nextMessageId = 1001;
    private int nextPhotoId = 1;
    private int nextUploadId = 1;
    private int nextSession = 1;

    // ---------------------------------------------------------------- seed

    public static Store load(String seedPath) throws IOException {
        Store s = new Store();
        List<Msg> photoLines = new ArrayList<>();
        long now = System.currentTimeMillis();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8))) {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                try {
                    switch (f[0]) {
                        case "user": {
                            User u = new User();
                            u.login = f[1].toLowerCase();
                            u.password = f[2];
                            u.avatar = Media.avatar(f[3]);
                            u.name = rest(f, 4, u.login);
                            s.users.put(u.login, u);
                            s.lists.put("user:" + u.login, new ArrayList<>());
                            s.lists.put("home:" + u.login, new ArrayList<>());
                            s.lists.put("starred:" + u.login, new ArrayList<>());
                            break;
                        }
                        case "follow":
                            s.user(f[1]).following.add(s.user(f[2]).login);
                            break;
                        case "tag":
                            s.lists.putIfAbsent("tag:" + f[1].toLowerCase(), new ArrayList<>());
                            break;
                        case "msg":
                            s.add(s.newMsg(0, f[1], now - Long.parseLong(f[2]) * 60000L, rest(f, 3, "")), null);
                            break;
                        case "photo": {
                            String[] wh = f[3].split("x");
                            Msg m = s.newMsg(1, f[1], now - Long.parseLong(f[2]) * 60000L, rest(f, 8, ""));
                            m.image = Media.photo(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), f[4]);
                            m.views = Integer.parseInt(f[5]);
                            m.upvotes = Integer.parseInt(f[6]);
                            m.downvotes = Integer.parseInt(f[7]);
                            s.photos.put(m.photoId = s.nextPhotoId++, m.id);
                            s.add(m, null);
                            photoLines.add(m);
                            break;
                        }
                        case "audio": {
                            Msg m = s.newMsg(3, f[1], now - Long.parseLong(f[2]) * 60000L, rest(f, 4, ""));
                            m.audio = Media.wav(Integer.parseInt(f[3]));
                            m.contentType = "audio/x-wav";
                            s.add(m, null);
                            break;
                        }
                        case "comment":
                            photoLines.get(Integer.parseInt(f[1]) - 1).comments.add(new String[] {s.user(f[2]).login, rest(f, 3, "")});
                            break;
                        default:
                            throw new IOException("unknown line kind " + f[0]);
                    }
                } catch (RuntimeException e) {
                    throw new IOException(seedPath + ":" + n + ": " + e, e);
                }
            }
        }
        return s;
    }

    private static String rest(String[] f, int from, String dflt) {
        if (f.length <= from) {
            return dflt;
        }
        StringBuilder b = new StringBuilder();
        for (int i = from; i < f.length; i++) {
            if (i > from) {
                b.append(' ');
            }
            b.append(f[i]);
        }
        return b.toString();
    }

    private User user(String login) {
        User u = users.get(login.toLowerCase());
        if (u == null) {
            throw new Fail("unknown user " + login);
        }
        return u;
    }

    private Msg newMsg(int media, String sender, long date, String text) {
        Msg m = new Msg();
        m.id = nextMessageId++;
        m.media = media;
        m.sender = user(sender).login;
        m.date = date;
        m.text = text;
        if (text.startsWith("@")) {
            m.replyTo = text.substring(1).split("[^\\p{L}\\p{N}_]", 2)[0].toLowerCase();
        }
        messages.put(m.id, m);
        return m;
    }

    /**
     * Puts a message into every list it belongs to: its author's "user" and "home" lists, the
     * "home" lists of the author's followers, "tag" lists of its #tags, "public:all", plus the
     * extra list asked for. Returns the lists that gained it.
     */
    private List<String> add(Msg m, String extra) {
        Set<String> keys = new LinkedHashSet<>();
        keys.add("public:all");
        keys.add("user:" + m.sender);
        keys.add("home:" + m.sender);
        for (User u : users.values()) {
            if (u.following.contains(m.sender)) {
                keys.add("home:" + u.login);
            }
        }
        for (String word : m.text.split("[^\\p{L}\\p{N}_#]+")) {
            if (word.length() > 1 && word.charAt(0) == '#') {
                keys.add("tag:" + word.substring(1).toLowerCase());
            }
        }
        if (extra != null) {
            keys.add(extra);
        }
        for (String k : keys) {
            lists.computeIfAbsent(k, x -> new ArrayList<>()).add(m.id);
        }
        return new ArrayList<>(keys);
    }

    // ---------------------------------------------------------------- sign-in, users

    /** token = "login:password", split at the first ':'. */
    synchronized User signIn(String token) {
        int colon = token == null ? -1 : token.indexOf(':');
        if (colon > 0) {
            User u = users.get(token.substring(0, colon).toLowerCase());
            if (u != null && u.password.equals(token.substring(colon + 1))) {
                return u;
            }
        }
        throw new Fail("wrong user name or password");
    }

    synchronized String newSession(User u) {
        return u.login + "-" + (nextSession++) + "-" + Long.toHexString(System.nanoTime() & 0xffffffL);
    }

    synchronized Map<String, Object> fetchUser(User viewer, String login) {
        User u = user(login);
        int followers = 0;
        for (User o : users.values()) {
            if (o.following.contains(u.login)) {
                followers++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("username", u.login);
        m.put("name", u.name);
        m.put("followers", followers);
        m.put("following", u.following.size());
        m.put("messages", list("user", u.login).size());
        if (viewer != null) {
            m.put("blocked", viewer.blocked.contains(u.login));
        }
        m.put("reports", u.reports);
        return m;
    }

    synchronized void block(User viewer, String login) {
        viewer.blocked.add(user(login).login);
    }

    synchronized void reportUser(User viewer, String login) {
        User u = user(login);
        u.reports++;
        reports.add("user " + u.login + " reported by " + viewer.login);
    }

    synchronized byte[] avatar(String login) {
        User u = users.get(login.toLowerCase());
        if (u == null) {
            throw new Fail("no avatar for " + login);
        }
        return u.avatar;
    }

    synchronized void saveSettings(User u, Map<String, Object> params) {
        u.settings.putAll(params);
    }

    public synchronized Map<String, Object> settings(String login) {
        return new LinkedHashMap<>(user(login).settings);
    }

    synchronized void reportException(String who, String where, String text) {
        reports.add("exception from " + who + " at " + where + ": " + text);
    }

    /** Exception reports (36) and user reports (48) received so far. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    // ---------------------------------------------------------------- lists

    private List<Long> list(String kind, String name) {
        List<Long> l = lists.get(kind + ":" + (name == null ? "" : name.toLowerCase()));
        if (l == null) {
            throw new Fail("no list " + kind + " " + name);
        }
        return l;
    }

    synchronized String[] listIds() {
        return lists.keySet().toArray(new String[0]);
    }

    /** The ids of the list that this viewer sees (authors they blocked left out), oldest first. */
    private List<Long> visible(String kind, String name, User viewer) {
        List<Long> out = new ArrayList<>();
        for (Long id : list(kind, name)) {
            if (viewer == null || !viewer.blocked.contains(messages.get(id).sender)) {
                out.add(id);
            }
        }
        return out;
    }

    /** Newest page, ascending; empty when the list is empty. */
    synchronized List<Wire.Message> fetchList(User viewer, String kind, String name) {
        List<Long> ids = visible(kind, name, viewer);
        return views(ids.subList(Math.max(0, ids.size() - PAGE), ids.size()), viewer);
    }

    /** Up to a page of messages right before (or after) messageId, ascending; null when none. */
    synchronized List<Wire.Message> fetchAround(User viewer, String kind, String name, long messageId, boolean after) {
        List<Long> ids = visible(kind, name, viewer);
        List<Long> pick = new ArrayList<>();
        if (after) {
            for (Long id : ids) {
                if (id > messageId && pick.size() < PAGE) {
                    pick.add(id);
                }
            }
        } else {
            for (int i = ids.size() - 1; i >= 0 && pick.size() < PAGE; i--) {
                if (ids.get(i) < messageId) {
                    pick.add(0, ids.get(i));
                }
            }
        }
        return pick.isEmpty() ? null : views(pick, viewer);
    }

    synchronized Map<String, Object> fetchItem(User viewer, String kind, String name) {
        List<Long> ids = visible(kind, name, viewer);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.put("name", name);
        m.put("count", ids.size());
        return m;
    }

    synchronized void removeList(String kind, String name) {
        list(kind, name);
        lists.remove(kind + ":" + name.toLowerCase());
    }

    private List<Wire.Message> views(List<Long> ids, User viewer) {
        List<Wire.Message> out = new ArrayList<>();
        for (Long id : ids) {
            out.add(view(messages.get(id), viewer));
        }
        return out;
    }

    /** A list entry (type 5, a message): read is "starred by the viewer", detail tells a reply. */
    private Wire.Message view(Msg m, User viewer) {
        Wire.Message w = new Wire.Message();
        w.messageId = m.id;
        w.type = 5;
        w.text = m.text;
        w.senderName = m.sender;
        w.avatarUrl = m.sender;
        w.sender = m.sender;
        w.status = "";
        w.date = m.date;
        w.media = m.media;
        w.read = viewer != null && viewer.starred.contains(m.id);
        w.detail = m.replyTo.length() > 0 ? "in reply to " + m.replyTo : "";
        return w;
    }

    private Msg message(String kind, String name, long id) {
        if (!list(kind, name).contains(id)) {
            throw new Fail("no message " + id + " in " + kind + " " + name);
        }
        return messages.get(id);
    }

    /** Packets 60/61; a newly starred message joins "starred:LOGIN", which is then put in gained. */
    synchronized Map<String, Object> star(User viewer, String kind, String name, long id, boolean on, List<String> gained) {
        Msg m = message(kind, name, id);
        List<Long> starred = lists.computeIfAbsent("starred:" + viewer.login, x -> new ArrayList<>());
        if (on) {
            if (viewer.starred.add(m.id)) {
                starred.add(m.id);
                starred.sort(null);
                gained.add("starred:" + viewer.login);
            }
        } else {
            viewer.starred.remove(m.id);
            starred.remove(m.id);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("message_id", m.id);
        r.put("starred", on);
        return r;
    }

    /** Packet 19 type 1: a message's details; opening a photo counts one view. Type 0 removes it from the list. */
    synchronized Map<String, Object> details(User viewer, String kind, String name, long id, int type) {
        if (type == 0) {
            list(kind, name).remove((Long) message(kind, name, id).id);
            return null;
        } else if (type != 1) {
            throw new Fail("unknown detail type " + type);
        }
        Msg m = message(kind, name, id);
        Wire.Message w = view(m, viewer);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("messageId", m.id);
        r.put("type", w.type);
        r.put("text", w.text);
        r.put("sender", w.sender);
        r.put("senderName", w.senderName);
        r.put("name", users.get(m.sender).name);
        r.put("date", m.date);
        r.put("count", w.media);
        r.put("detail", w.detail);
        r.put("starred", w.read);
        r.put("comments_count", m.comments.size());
        List<Object> comments = new ArrayList<>();
        for (String[] c : m.comments) {
            Map<String, Object> cm = new LinkedHashMap<>();
            cm.put("sender", c[0]);
            cm.put("text", c[1]);
            comments.add(cm);
        }
        r.put("comments", comments);
        if (m.media == 1) {
            m.views++;
            r.put("image", m.image);
            r.put("id", m.photoId);
            r.put("views", m.views);
            r.put("upvotes", m.upvotes);
            r.put("downvotes", m.downvotes);
            r.put("favored", viewer != null && m.favoredBy.contains(viewer.login));
            r.put("voted", viewer == null ? 0 : m.votes.getOrDefault(viewer.login, 0));
        } else if (m.media == 3) {
            r.put("content_type", m.contentType);
            r.put("audio", m.audio);
        }
        return r;
    }

    /** Packet 67: 1/2 favourite on/off, 3/4 up/down vote (once per user), 5 a comment. */
    synchronized void update(User viewer, Map<String, Object> params) {
        Long msgId = photos.get(intOf(params.get("id")));
        if (msgId == null) {
            throw new Fail("no photo " + params.get("id"));
        }
        Msg m = messages.get(msgId);
        int action = intOf(params.get("action"));
        switch (action) {
            case 1: m.favoredBy.add(viewer.login); break;
            case 2: m.favoredBy.remove(viewer.login); break;
            case 3:
            case 4:
                if (!m.votes.containsKey(viewer.login)) {
                    m.votes.put(viewer.login, action == 3 ? 1 : -1);
                    if (action == 3) {
                        m.upvotes++;
                    } else {
                        m.downvotes++;
                    }
                }
                break;
            case 5: {
                Object text = params.get("text");
                if (text instanceof String && ((String) text).trim().length() > 0) {
                    m.comments.add(new String[] {viewer.login, (String) text});
                }
                break;
            }
            default:
                throw new Fail("unknown update action " + action);
        }
    }

    static int intOf(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof String) {
            try {
                return Integer.parseInt(((String) o).trim());
            } catch (NumberFormatException e) {
                // fall through
            }
        }
        throw new Fail("expected a number, got " + o);
    }

    static long longOf(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        return intOf(o);
    }

    // ---------------------------------------------------------------- posting, uploads

    /** Packet 23: keeps the photo, answers a real preview of it. */
    synchronized Map<String, Object> uploadBytes(User viewer, byte[] bytes) throws IOException {
        BufferedImage img = Media.decode(bytes);
        Upload u = new Upload();
        u.id = nextUploadId++;
        u.owner = viewer.login;
        u.bytes = bytes;
        u.preview = Media.fit(img, PREVIEW_MAX);
        u.params = new LinkedHashMap<>();
        u.params.put("content_type", "image");
        uploads.put(u.id, u);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("preview", u.preview);
        r.put("preview_id", u.id);
        return r;
    }

    /** Packet 65: keeps a streamed file (params describe it); an image also gets a preview. */
    synchronized Map<String, Object> uploadFile(User viewer, Map<String, Object> params, byte[] bytes) {
        Upload u = new Upload();
        u.id = nextUploadId++;
        u.owner = viewer.login;
        u.bytes = bytes;
        u.params = params;
        try {
            u.preview = Media.fit(Media.decode(bytes), PREVIEW_MAX);
        } catch (IOException notAnImage) {
            u.preview = null;
        }
        uploads.put(u.id, u);
        Map<String, Object> r = new LinkedHashMap<>(params);
        r.put("preview_id", u.id);
        r.put("size", bytes.length);
        r.put("preview", u.preview);
        return r;
    }

    private Upload upload(User viewer, Object previewId) {
        if (previewId == null) {
            throw new Fail("the photo is missing (no preview_id)");
        }
        Upload u = uploads.get(intOf(previewId));
        if (u == null || !u.owner.equals(viewer.login)) {
            throw new Fail("no upload " + previewId);
        }
        return u;
    }

    /**
     * Packet 13: a text, photo ("image" + preview_id, turned by rotation) or audio ("audio" +
     * the attached file, or preview_id of a 65 upload) message. Optional "kind"/"name" put it in
     * one more list.
     */
    synchronized Posted post(User viewer, Map<String, Object> params, byte[] attachment) throws IOException {
        String body = params.get("body") instanceof String ? ((String) params.get("body")).trim() : "";
        Object kind = params.get("attachment");
        Msg m;
        if ("image".equals(kind)) {
            Upload u = upload(viewer, params.get("preview_id"));
            BufferedImage img = Media.decode(attachment != null ? attachment : u.bytes);
            int rotation = params.containsKey("rotation") ? intOf(params.get("rotation")) : 0;
            // PhotoPreviewForm turns its preview by -90 steps and sends rotation + 360 (90..360).
            img = Media.rotate(img, rotation - 360);
            m = newMsg(1, viewer.login, System.currentTimeMillis(), body);
            m.image = Media.fit(img, PHOTO_MAX);
            photos.put(m.photoId = nextPhotoId++, m.id);
            uploads.remove(u.id);
        } else if ("audio".equals(kind)) {
            byte[] audio = attachment;
            String type = params.get("content_type") instanceof String ? (String) params.get("content_type") : "";
            if (audio == null && params.containsKey("preview_id")) {
                Upload u = upload(viewer, params.get("preview_id"));
                audio = u.bytes;
                if (type.length() == 0 && u.params.get("content_type") instanceof String) {
                    type = (String) u.params.get("content_type");
                }
                uploads.remove(u.id);
            }
            if (audio == null || audio.length == 0) {
                throw new Fail("the audio file is missing");
            }
            m = newMsg(3, viewer.login, System.currentTimeMillis(), body);
            m.audio = audio;
            m.contentType = type;
        } else if (kind != null) {
            throw new Fail("unknown attachment " + kind);
        } else {
            if (body.length() == 0) {
                throw new Fail("empty message");
            }
            m = newMsg(0, viewer.login, System.currentTimeMillis(), body);
        }
        String extra = null;
        if (params.get("kind") instanceof String && params.get("name") instanceof String) {
            extra = params.get("kind") + ":" + ((String) params.get("name")).toLowerCase();
        }
        Posted p = new Posted();
        p.id = m.id;
        p.lists.addAll(add(m, extra));
        return p;
    }

    // ---------------------------------------------------------------- references

    synchronized Map<String, Object> reference(User viewer, String kind, String name, String ref) {
        list(kind, name);
        if (ref == null || ref.length() == 0) {
            ref = kind + "-" + name + "-" + (references.size() + 1);
        }
        references.put(ref, new String[] {kind, name.toLowerCase()});
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reference", ref);
        return r;
    }

    /** Packets 58 and 64: what a reference points at; resolving also counts the list. */
    synchronized Map<String, Object> lookup(User viewer, String ref, boolean resolve) {
        String[] t = references.get(ref);
        if (t == null) {
            throw new Fail("unknown reference " + ref);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reference", ref);
        r.put("kind", t[0]);
        r.put("name", t[1]);
        if (resolve) {
            List<Long> l = lists.get(t[0] + ":" + t[1]);
            r.put("count", l == null ? 0 : visible(t[0], t[1], viewer).size());
        }
        return r;
    }

    synchronized void deleteReference(String ref) {
        if (references.remove(ref) == null) {
            throw new Fail("unknown reference " + ref);
        }
    }
}
