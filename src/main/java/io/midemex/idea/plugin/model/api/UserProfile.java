/*
 * Builds a UserProfile by copying five string keys through MessagingService.getJsonString; the
 * fields have no setters, so fromJson is the only code here that fills them.
 */
package io.midemex.idea.plugin.model.api;

import io.midemex.idea.plugin.service.MessagingService;

import org.json.JSONObject;

public class UserProfile {
  private String name;
  private String gender;
  private String location;
  private String website;
  private String picture;

  public static UserProfile fromJson(JSONObject profileJson) {
    // There is no try block here, so any exception from a read reaches the caller; User.fromJson
    // catches it and leaves that user's profile null.
    UserProfile profile = new UserProfile();
    profile.name = MessagingService.getJsonString(profileJson, "name");
    profile.gender = MessagingService.getJsonString(profileJson, "gender");
    profile.location = MessagingService.getJsonString(profileJson, "location");
    profile.website = MessagingService.getJsonString(profileJson, "website");
    profile.picture = MessagingService.getJsonString(profileJson, "picture");
    return profile;
  }

  public String getName() {
    return name;
  }

  public String getGender() {
    return gender;
  }

  public String getLocation() {
    return location;
  }

  public String getWebsite() {
    return website;
  }

  public String getPicture() {
    return picture;
  }
}
