/*
 * Builds a User from a JSON object, reading string fields through MessagingService.getJsonString
 * and an optional nested profile through UserProfile.fromJson, and orders users by profile name
 * with a natural comparison.
 */
package io.midemex.idea.plugin.model.api;

import com.intellij.openapi.util.text.StringUtil;

import io.midemex.idea.plugin.service.MessagingService;

import java.util.Comparator;

import org.json.JSONObject;

public class User {
  private String id;
  private String email;
  private String nickname;
  private String role;
  private UserProfile profile;
  private String picture;

  public static User fromJson(JSONObject userJson) {
    User user = new User();
    // All reads share one try block, so if any throws, even inside the nested profile parse, that
    // field and every later one stay null and a partly filled User is returned instead of an
    // error.
    try {
      user.id = MessagingService.getJsonString(userJson, "id");
      user.email = MessagingService.getJsonString(userJson, "email");
      user.nickname = MessagingService.getJsonString(userJson, "nickname");
      user.role = MessagingService.getJsonString(userJson, "role");
      user.picture = MessagingService.getJsonString(userJson, "picture");

      // With no profile key the profile stays null, which NameComparator sorts first.
      user.profile = userJson.has("profile") ? UserProfile.fromJson(userJson.getJSONObject("profile")) : null;
    } catch (Exception e) {
    }

    return user;
  }

  public String getId() {
    return id;
  }

  public String getEmail() {
    return email;
  }

  public String getNickname() {
    return nickname;
  }

  public String getRole() {
    return role;
  }

  public UserProfile getProfile() {
    return profile;
  }

  public String getPicture() {
    return picture;
  }

  /**
   * Users without a profile, or null users, sort as smaller; when both lack one, they compare
   * as equal.
   */
  public static class NameComparator implements Comparator<User> {
    @Override
    public int compare(User u1, User u2) {
      if ((u1 == null || u1.getProfile() == null) && (u2 == null || u2.getProfile() == null)) return 0;
      if (u1 == null || u1.getProfile() == null) return -1;
      if (u2 == null || u2.getProfile() == null) return 1;

      // Natural order compares digit runs by value, so a name ending in 2 sorts before one ending
      // in 10.
      return StringUtil.naturalCompare(u1.getProfile().getName(), u2.getProfile().getName());
    }
  }
}
