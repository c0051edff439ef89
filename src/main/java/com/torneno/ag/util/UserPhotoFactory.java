package com.torneno.ag.util;

/**
 * Gives the photo of a user.
 */
public class UserPhotoFactory {

  public UserPhoto get(String username) {
    // Each call gives a new photo, so a looked-up document id is never shared between calls.
    return new UserPhoto(username);
  }
}
