// Server stand-in: the data folder (JSON and image files) plus what the plug-in posts, kept in memory while the server runs.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Data folder layout: users.json, companies.json, invites.json, version.json, spots.json, messages.json,
 * projects/{id}.json, designs/{id}/design.json with the archive content in designs/{id}/bundle/,
 * brandbooks/{id}/brandbook.json with brandbooks/{id}/fonts/, downloads/.
 * Files are read again when they change on disk; spots, messages, tags, order and invites applied
 * stay in memory only.
 */
public class DataStore {

    /** An event to push: to the users of the project, or to everyone when project is null. */
    public static class Event {
        public final String name;
        public final String project;
        public final JsonObject payload;

        public Event(String name, String project, JsonObject payload) {
            this.name = name;
            this.project = project;
            this.payload = payload;
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File dir;

    private List<JsonObject> users = new ArrayList<>();
    private Map<String, JsonObject> companies = new HashMap<>();
    private Map<String, JsonObject> projects = new TreeMap<>();
    private Map<String, JsonObject> designs = new TreeMap<>();
    private Map<String, Long> signature = new HashMap<>();

    private final List<JsonObject> spots = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Map<String, Set<String>>> tags = new HashMap<>();
    private final Map<String, JsonArray> order = new HashMap<>();
    private final Map<String, List<JsonObject>> addedAccesses = new HashMap<>();
    private final Map<String, String> projectUpdatedAt = new HashMap<>();
    private final Map<String, String> bundlesUpdatedAt = new HashMap<>();

    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Sign-in tokens of the SAML flow and of browser links: token -> {expiredAt, user (once signed in)}. */
    private final Map<String, JsonObject> authTokens = new HashMap<>();

    public DataStore(File dir) throws IOException {
        this.dir = dir;
        load();
        for (JsonElement e : readArray("spots.json")) {
            spots.add(e.getAsJsonObject());
        }
        for (JsonElement e : readArray("messages.json")) {
            messages.add(e.getAsJsonObject());
        }
    }

    public static String now() {
        return format(new Date());
    }

    public static String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    public File getDir() {
        return dir;
    }

    // ---------------------------------------------------------------- loading and scanning

    private JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private JsonArray readArray(String name) throws IOException {
        File file = new File(dir, name);
        return file.exists() ? read(file).getAsJsonArray() : new JsonArray();
    }

    public synchronized JsonObject readObject(String path) throws IOException {
        File file = new File(dir, path);
        return file.isFile() ? read(file).getAsJsonObject() : null;
    }

    private Map<String, Long> currentSignature() {
        Map<String, Long> sig = new HashMap<>();
        for (String name : new String[]{"users.json", "companies.json"}) {
            sig.put(name, new File(dir, name).lastModified());
        }
        File[] files = new File(dir, "projects").listFiles();
        if (files != null) {
            for (File f : files) {
                sig.put("projects/" + f.getName(), f.lastModified());
            }
        }
        files = new File(dir, "designs").listFiles();
        if (files != null) {
            for (File f : files) {
                File design = new File(f, "design.json");
                if (design.isFile()) {
                    sig.put("designs/" + f.getName(), design.lastModified() + new File(f, "bundle/data.json").lastModified());
                }
            }
        }
        return sig;
    }

    private void load() throws IOException {
        signature = currentSignature();
        List<JsonObject> newUsers = new ArrayList<>();
        for (JsonElement e : readArray("users.json")) {
            newUsers.add(e.getAsJsonObject());
        }
        Map<String, JsonObject> newCompanies = new HashMap<>();
        for (JsonElement e : readArray("companies.json")) {
            newCompanies.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        Map<String, JsonObject> newProjects = new TreeMap<>();
        File[] files = new File(dir, "projects").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".json")) {
                    JsonObject p = read(f).getAsJsonObject();
                    newProjects.put(str(p, "id"), p);
                }
            }
        }
        Map<String, JsonObject> newDesigns = new TreeMap<>();
        files = new File(dir, "designs").listFiles();
        if (files != null) {
            for (File f : files) {
                File file = new File(f, "design.json");
                if (file.isFile()) {
                    JsonObject d = read(file).getAsJsonObject();
                    d.addProperty("id", f.getName());
                    if (!d.has("updatedAt")) {
                        d.addProperty("updatedAt", format(new Date(file.lastModified())));
                    }
                    newDesigns.put(f.getName(), d);
                }
            }
        }
        // tags and manual order come from the files once; later changes are the ones posted
        for (JsonObject p : newProjects.values()) {
            String id = str(p, "id");
            if (tags.containsKey(id)) {
                continue;
            }
            Map<String, Set<String>> bundleTags = new LinkedHashMap<>();
            JsonObject metadata = p.has("metadata") ? p.getAsJsonObject("metadata") : new JsonObject();
            if (metadata.has("bundles")) {
                for (JsonElement e : metadata.getAsJsonArray("bundles")) {
                    Set<String> set = new LinkedHashSet<>();
                    for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tags")) {
                        set.add(t.getAsString());
                    }
                    bundleTags.put(str(e.getAsJsonObject(), "id"), set);
                }
            }
            tags.put(id, bundleTags);
            JsonObject data = p.has("data") ? p.getAsJsonObject("data") : new JsonObject();
            order.put(id, data.has("order") ? data.getAsJsonArray("order") : new JsonArray());
        }
        users = newUsers;
        companies = newCompanies;
        projects = newProjects;
        designs = newDesigns;
    }

    /** Reads the data folder again when it changed and returns the events that the change makes. */
    public synchronized List<Event> scan() throws IOException {
        List<Event> events = new ArrayList<>();
        if (currentSignature().equals(signature)) {
            return events;
        }
        Map<String, Long> oldSignature = signature;
        Map<String, JsonObject> oldProjects = projects;
        Map<String, JsonObject> oldDesigns = designs;
        load();
        Set<String> touched = new LinkedHashSet<>();
        for (String id : designs.keySet()) {
            JsonObject d = designs.get(id);
            if (!oldDesigns.containsKey(id)) {
                events.add(new Event("bundle:create", str(d, "project"), idAndProject(d)));
                touched.add(str(d, "project"));
            } else if (!signature.get("designs/" + id).equals(oldSignature.get("designs/" + id))) {
                events.add(new Event("bundle:update", str(d, "project"), idAndProject(d)));
                touched.add(str(d, "project"));
            }
        }
        for (String id : oldDesigns.keySet()) {
            if (!designs.containsKey(id)) {
                JsonObject d = oldDesigns.get(id);
                events.add(new Event("bundle:delete", null, idAndProject(d)));
                touched.add(str(d, "project"));
            }
        }
        String now = now();
        for (String id : projects.keySet()) {
            JsonObject payload = new JsonObject();
            payload.addProperty("id", id);
            if (!oldProjects.containsKey(id)) {
                events.add(new Event("project:create", id, payload));
            } else if (archived(projects.get(id)) != archived(oldProjects.get(id))) {
                events.add(new Event(archived(projects.get(id)) ? "project:archive" : "project:active", id, payload));
            } else if (touched.contains(id) || !projects.get(id).equals(oldProjects.get(id))) {
                bundlesUpdatedAt.put(id, now);
                if (!projects.get(id).equals(oldProjects.get(id))) {
                    projectUpdatedAt.put(id, now);
                }
                events.add(new Event("project:update", id, payload));
            }
        }
        for (String id : oldProjects.keySet()) {
            if (!projects.containsKey(id)) {
                JsonObject payload = new JsonObject();
                payload.addProperty("id", id);
                events.add(new Event("project:delete", null, payload));
            }
        }
        return events;
    }

    static boolean archived(JsonObject project) {
        return project.has("archived") && project.get("archived").getAsBoolean();
    }

    private static JsonObject idAndProject(JsonObject design) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(design, "id"));
        o.addProperty("project", str(design, "project"));
        return o;
    }

    public static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------- users and tokens

    public synchronized JsonObject findUserByEmail(String email) {
        for (JsonObject u : users) {
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    public synchronized JsonObject findUser(String id) {
        for (JsonObject u : users) {
            if (str(u, "id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** Issues a new access and refresh token for the user: {accessToken, refreshToken}. */
    public synchronized JsonObject issueTokens(String userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", access);
        o.addProperty("refreshToken", refresh);
        o.addProperty("tokenType", "Bearer");
        return o;
    }

    /** Swaps a refresh token for new tokens, or returns null when it is unknown. */
    public synchronized JsonObject refresh(String refreshToken) {
        String userId = refreshTokens.remove(refreshToken);
        return userId == null ? null : issueTokens(userId);
    }

    public synchronized String userForToken(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    public synchronized JsonObject newAuthToken(long lifeMillis) {
        JsonObject o = new JsonObject();
        o.addProperty("token", UUID.randomUUID().toString());
        o.addProperty("expiredAt", format(new Date(System.currentTimeMillis() + lifeMillis)));
        authTokens.put(str(o, "token"), o.deepCopy());
        return o;
    }

    /** The sign-in token, or null when it is unknown or expired. */
    public synchronized JsonObject authToken(String token) {
        JsonObject o = authTokens.get(token);
        if (o == null) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (f.parse(str(o, "expiredAt")).getTime() < System.currentTimeMillis()) {
                authTokens.remove(token);
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return o;
    }

    /** A user as other users see it: id, email, nickname, role, picture, profile. */
    public synchronized JsonObject publicUser(String id) {
        JsonObject u = findUser(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        if (u != null) {
            for (String key : new String[]{"email", "nickname", "role", "picture", "profile"}) {
                if (u.has(key)) {
                    o.add(key, u.get(key).deepCopy());
                }
            }
        }
        return o;
    }

    public synchronized JsonObject account(String userId) {
        JsonObject o = publicUser(userId);
        JsonArray accesses = new JsonArray();
        JsonObject u = findUser(userId);
        if (u != null && u.has("accesses")) {
            for (JsonElement e : u.getAsJsonArray("accesses")) {
                JsonObject a = new JsonObject();
                a.add("company", company(str(e.getAsJsonObject(), "company")));
                a.addProperty("role", str(e.getAsJsonObject(), "role"));
                accesses.add(a);
            }
        }
        o.add("accesses", accesses);
        return o;
    }

    public synchronized JsonObject rawCompany(String id) {
        return companies.get(id);
    }

    private JsonObject company(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        JsonObject c = companies.get(id);
        o.addProperty("name", c != null ? str(c, "name") : id);
        return o;
    }

    /** The company whose SAML domain is the text typed in (bare name or name.midemex.io), or null. */
    public synchronized JsonObject findSamlCompany(String domain) {
        String name = domain.trim().toLowerCase();
        if (name.endsWith(".midemex.io")) {
            name = name.substring(0, name.length() - ".midemex.io".length());
        }
        for (JsonObject c : companies.values()) {
            if (c.has("saml") && name.equals(str(c.getAsJsonObject("saml"), "domain"))) {
                return c;
            }
        }
        return null;
    }

    public synchronized void removeAuthToken(String token) {
        authTokens.remove(token);
    }

    public synchronized void signInAuthToken(String token, String userId) {
        JsonObject o = authTokens.get(token);
        if (o != null) {
            o.addProperty("user", userId);
        }
    }

    // ---------------------------------------------------------------- projects

    public synchronized boolean canSee(String userId, String projectId) {
        JsonObject p = projects.get(projectId);
        if (p == null || userId == null) {
            return false;
        }
        if (userId.equals(str(p, "user"))) {
            return true;
        }
        for (JsonObject a : accesses(projectId)) {
            if (userId.equals(str(a, "user"))) {
                return true;
            }
        }
        JsonObject u = findUser(userId);
        if (u != null && u.has("accesses") && str(p, "company") != null) {
            for (JsonElement e : u.getAsJsonArray("accesses")) {
                if (str(p, "company").equals(str(e.getAsJsonObject(), "company"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<JsonObject> accesses(String projectId) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject p = projects.get(projectId);
        if (p.has("accesses")) {
            for (JsonElement e : p.getAsJsonArray("accesses")) {
                list.add(e.getAsJsonObject());
            }
        }
        if (addedAccesses.containsKey(projectId)) {
            list.addAll(addedAccesses.get(projectId));
        }
        return list;
    }

    public synchronized JsonObject rawProject(String id) {
        return projects.get(id);
    }

    public synchronized List<String> projectIds() {
        return new ArrayList<>(projects.keySet());
    }

    /** The project as the API gives it: company populated, bundle ids, tags, order, dates. */
    public synchronized JsonObject project(String id, boolean withData) {
        JsonObject p = projects.get(id).deepCopy();
        p.add("company", company(str(p, "company")));
        JsonArray accesses = new JsonArray();
        for (JsonObject a : accesses(id)) {
            accesses.add(a);
        }
        p.add("accesses", accesses);
        List<JsonObject> bundles = bundles(id);
        JsonArray ids = new JsonArray();
        String lastUpdate = str(p, "updatedAt");
        for (JsonObject b : bundles) {
            ids.add(str(b, "id"));
            if (str(b, "updatedAt").compareTo(lastUpdate) > 0) {
                lastUpdate = str(b, "updatedAt");
            }
        }
        p.add("bundles", ids);
        p.addProperty("bundlesCount", bundles.size());
        if (projectUpdatedAt.containsKey(id)) {
            p.addProperty("updatedAt", projectUpdatedAt.get(id));
        }
        p.addProperty("bundlesUpdatedAt", bundlesUpdatedAt.containsKey(id) ? bundlesUpdatedAt.get(id) : lastUpdate);
        JsonArray metadataBundles = new JsonArray();
        for (Map.Entry<String, Set<String>> e : tags.get(id).entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("id", e.getKey());
            m.add("tags", GSON.toJsonTree(e.getValue()));
            metadataBundles.add(m);
        }
        JsonObject metadata = new JsonObject();
        metadata.add("bundles", metadataBundles);
        p.add("metadata", metadata);
        if (withData) {
            JsonObject data = p.has("data") ? p.getAsJsonObject("data") : new JsonObject();
            data.add("order", order.get(id).deepCopy());
            p.add("data", data);
        } else {
            p.remove("data");
        }
        return p;
    }

    public synchronized JsonArray projectUsers(String projectId) {
        JsonArray array = new JsonArray();
        for (JsonObject u : users) {
            if (!Boolean.FALSE.equals(bool(u, "activated")) && canSee(str(u, "id"), projectId)) {
                array.add(publicUser(str(u, "id")));
            }
        }
        return array;
    }

    private static Boolean bool(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsBoolean() : null;
    }

    public synchronized void setOrder(String projectId, JsonArray newOrder) {
        order.put(projectId, newOrder);
        projectUpdatedAt.put(projectId, now());
    }

    /** Adds (or removes) tags of a design; returns the design's tags after the change. */
    public synchronized Set<String> changeTags(String projectId, String bundleId, List<String> changed, boolean add) {
        Map<String, Set<String>> bundleTags = tags.get(projectId);
        Set<String> set = bundleTags.computeIfAbsent(bundleId, k -> new LinkedHashSet<>());
        if (add) {
            set.addAll(changed);
        } else {
            set.removeAll(changed);
        }
        return new LinkedHashSet<>(set);
    }

    /** Applies an invite of invites.json for the user; returns {id, type, bundle, project} or null. */
    public synchronized JsonObject applyInvite(String userId, String type, String token) throws IOException {
        for (JsonElement e : readArray("invites.json")) {
            JsonObject invite = e.getAsJsonObject();
            if (token != null && token.equals(str(invite, "token")) && projects.containsKey(str(invite, "project"))) {
                String projectId = str(invite, "project");
                if (!canSee(userId, projectId)) {
                    JsonObject access = new JsonObject();
                    access.addProperty("id", newId());
                    access.addProperty("user", userId);
                    access.addProperty("role", "project-reader");
                    addedAccesses.computeIfAbsent(projectId, k -> new ArrayList<>()).add(access);
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", str(invite, "token"));
                o.addProperty("type", str(invite, "type"));
                o.addProperty("bundle", str(invite, "bundle"));
                o.addProperty("project", projectId);
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- designs

    public synchronized JsonObject design(String id) {
        return designs.get(id);
    }

    public File designDir(String id) {
        return new File(new File(dir, "designs"), id);
    }

    /** The top-level designs of the project, in the manual order first. */
    public synchronized List<JsonObject> bundles(String projectId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : order.get(projectId)) {
            JsonObject d = designs.get(e.getAsString());
            if (d != null && projectId.equals(str(d, "project")) && !d.has("bundle")) {
                list.add(d);
            }
        }
        for (JsonObject d : designs.values()) {
            if (projectId.equals(str(d, "project")) && !d.has("bundle") && !list.contains(d)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The older versions of a design (designs whose "bundle" is its id). */
    public synchronized List<JsonObject> versions(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : designs.values()) {
            if (parentId.equals(str(d, "bundle"))) {
                list.add(d);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- spots and messages

    public synchronized List<JsonObject> spots(String bundleId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : spots) {
            if (bundleId.equals(str(s, "bundle"))) {
                list.add(s.deepCopy());
            }
        }
        return list;
    }

    public synchronized JsonObject spot(String id) {
        for (JsonObject s : spots) {
            if (str(s, "id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    public synchronized JsonObject addSpot(String userId, String bundleId, String hex, float left, float top) {
        int number = 0;
        for (JsonObject s : spots) {
            if (bundleId.equals(str(s, "bundle"))) {
                number = Math.max(number, s.get("number").getAsInt());
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", newId());
        s.addProperty("bundle", bundleId);
        s.addProperty("user", userId);
        s.addProperty("hex", hex);
        JsonObject position = new JsonObject();
        position.addProperty("left", left);
        position.addProperty("top", top);
        s.add("position", position);
        s.addProperty("number", number + 1);
        s.addProperty("createdAt", now());
        s.addProperty("updatedAt", now());
        spots.add(s);
        return s.deepCopy();
    }

    public synchronized JsonObject updateSpot(String id, String hex, float left, float top) {
        JsonObject s = spot(id);
        if (hex != null) {
            s.addProperty("hex", hex);
        }
        JsonObject position = new JsonObject();
        position.addProperty("left", left);
        position.addProperty("top", top);
        s.add("position", position);
        s.addProperty("updatedAt", now());
        return s.deepCopy();
    }

    /** Removes the spot and its messages; returns the removed messages. */
    public synchronized List<JsonObject> deleteSpot(String id) {
        spots.remove(spot(id));
        List<JsonObject> removed = new ArrayList<>();
        for (JsonObject m : new ArrayList<>(messages)) {
            if (id.equals(str(m, "bundleSpot"))) {
                messages.remove(m);
                removed.add(populate(m));
            }
        }
        return removed;
    }

    /** Messages of a design (parent bundle id), with sender and mentionees populated. */
    public synchronized List<JsonObject> messages(String bundleId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (bundleId.equals(str(m, "bundle"))) {
                list.add(populate(m));
            }
        }
        return list;
    }

    public synchronized JsonObject message(String id) {
        for (JsonObject m : messages) {
            if (str(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    public synchronized JsonObject populate(JsonObject message) {
        JsonObject o = message.deepCopy();
        o.add("sender", publicUser(str(message, "sender")));
        JsonArray mentionees = new JsonArray();
        if (message.has("mentionees")) {
            for (JsonElement e : message.getAsJsonArray("mentionees")) {
                mentionees.add(publicUser(e.getAsString()));
            }
        }
        o.add("mentionees", mentionees);
        return o;
    }

    /** Adds a message to a spot; "@nickname" of a project user makes that user a mentionee. */
    public synchronized JsonObject addMessage(String userId, JsonObject spot, String text) {
        JsonObject design = designs.get(str(spot, "bundle"));
        JsonObject m = new JsonObject();
        m.addProperty("id", newId());
        m.addProperty("type", "bundleSpot");
        m.addProperty("bundleSpot", str(spot, "id"));
        m.addProperty("bundle", str(spot, "bundle"));
        m.addProperty("project", design != null ? str(design, "project") : null);
        m.addProperty("message", text);
        m.addProperty("sender", userId);
        m.add("mentionees", mentionees(m));
        m.addProperty("createdAt", now());
        m.addProperty("updatedAt", now());
        messages.add(m);
        return populate(m);
    }

    public synchronized JsonObject updateMessage(JsonObject m, String text) {
        m.addProperty("message", text);
        m.add("mentionees", mentionees(m));
        m.addProperty("updatedAt", now());
        return populate(m);
    }

    public synchronized JsonObject deleteMessage(JsonObject m) {
        messages.remove(m);
        return populate(m);
    }

    private JsonArray mentionees(JsonObject m) {
        JsonArray ids = new JsonArray();
        String projectId = str(m, "project");
        String text = str(m, "message");
        if (projectId == null || text == null || !projects.containsKey(projectId)) {
            return ids;
        }
        for (JsonElement e : projectUsers(projectId)) {
            String nickname = str(e.getAsJsonObject(), "nickname");
            if (nickname != null && text.contains("@" + nickname)) {
                ids.add(str(e.getAsJsonObject(), "id"));
            }
        }
        return ids;
    }
}
