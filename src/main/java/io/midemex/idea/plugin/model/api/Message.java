/*
 * Holds one chat message tied to a bundle spot, bundle or project, built from an org.json object
 * by fromJson. Parsing is best effort: any failure stops assignment at that point and the partly
 * filled message is still returned. Equality follows id, while natural order follows createdAt.
 */
package io.midemex.idea.plugin.model.api;

import io.midemex.idea.plugin.service.GsonService;
import io.midemex.idea.plugin.service.MessagingService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Comparable<Message> {

    /**
     * Names the scope a message belongs to; parsed from the JSON type string by valueOf, so
     * matching is exact and case-sensitive.
     */
    public enum Type {
        bundleSpot, bundle, project
    }

    private String id;
    private String bundleSpot;
    private String bundle;
    private String project;
    private Type type;
    private String message;
    private User sender;
    /**
     * Null when the JSON has no mentionees key, distinct from an empty set for an empty array.
     */
    private Set<User> mentionees;
    private Date createdAt;
    private Date updatedAt;

    public static Message fromJson(JSONObject object) {
        Message message = new Message();
        // Fields are assigned in this order; e.g. an unknown type string makes valueOf throw, so
        // type, both dates and mentionees stay null while id, message and sender already hold
        // values.
        try {
            message.id = MessagingService.getJsonString(object, "id");
            message.bundleSpot = MessagingService.getJsonString(object, "bundleSpot");
            message.bundle = MessagingService.getJsonString(object, "bundle");
            message.project = MessagingService.getJsonString(object, "project");
            message.message = MessagingService.getJsonString(object, "message");
            message.sender = User.fromJson(object.getJSONObject("sender"));
            message.type = Type.valueOf(object.getString("type"));
            message.createdAt = GsonService.JSON_DATE_FORMAT.parse(object.getString("createdAt"));
            message.updatedAt = GsonService.JSON_DATE_FORMAT.parse(object.getString("updatedAt"));
            // Mentionees come last, so a missing or malformed date skips them too.
            parseMentionees(object, message);
        } catch (Exception ignored) {
        }
        return message;
    }

    private static void parseMentionees(JSONObject object, Message message) {
        if (object.has("mentionees")) {
            message.mentionees = new HashSet<>();
            try {
                JSONArray array = object.getJSONArray("mentionees");
                // A failing entry ends the loop; users added before it remain in the set.
                for (int i = 0; i < array.length(); i++) {
                    User u = User.fromJson(array.getJSONObject(i));
                    message.mentionees.add(u);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getBundleSpot() {
        return bundleSpot;
    }

    public String getBundle() {
        return bundle;
    }

    public String getProject() {
        return project;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public User getSender() {
        return sender;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Set<User> getMentionees() {
        return mentionees;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Message)) {
            return false;
        }
        Message other = (Message) obj;
        // Two messages without ids are never equal.
        return this.id != null && other.id != null && this.id.equals(other.id);
    }

    @Override
    public int compareTo(@NotNull Message o) {
        // A message lacking createdAt sorts before the other one; otherwise dates compare
        // ascending.
        if (createdAt == null) {
            return -1;
        }
        if (o.createdAt == null) {
            return 1;
        }
        return createdAt.compareTo(o.createdAt);
    }
}
