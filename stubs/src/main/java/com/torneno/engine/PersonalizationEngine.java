/*
 * Stand-in for the platform's personalization server, the engine behind GroupService and
 * ExtendedGroupService: the users and their types, read from the realm file that the web app signs
 * in against (system property torneno.realm, default stubs/realm.properties under the working
 * directory; lines "name: password, roles"). Role "sysadmin" makes a system administrator, role
 * "collabadmin" a collaboration administrator.
 */
package com.torneno.engine;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.personalization.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Answers the group service calls for the context's user from the realm file.
 */
public class PersonalizationEngine {
  static final String REALM_PROPERTY = "torneno.realm";
  static final String DEFAULT_REALM = "stubs/realm.properties";

  private final ServiceContext sc;

  public PersonalizationEngine(ServiceContext sc) {
    this.sc = sc;
  }

  /**
   * The user's profile: a system administrator with role sysadmin, else a basic user.
   */
  public UserProfile getCachedCredentials() {
    boolean sysAdmin = roles().contains("sysadmin");
    return new UserProfile(sc.getName(), sysAdmin ? UserProfile.USER_TYPE_SYS_ADMIN : UserProfile.USER_TYPE_BASIC);
  }

  public boolean isUserCollabAdmin() {
    return roles().contains("collabadmin");
  }

  /**
   * The roles of the context's user in the realm file, read at each call.
   *
   * @throws IllegalStateException when the file cannot be read or does not list the user
   */
  private List<String> roles() {
    File realm = new File(System.getProperty(REALM_PROPERTY, DEFAULT_REALM));
    Properties users = new Properties();
    try (InputStream in = new FileInputStream(realm)) {
      users.load(in);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read the realm file " + realm.getAbsolutePath(), e);
    }
    String entry = users.getProperty(sc.getName());
    if (entry == null) {
      throw new IllegalStateException("No user " + sc.getName() + " in the realm file " + realm.getAbsolutePath());
    }
    List<String> fields = Arrays.asList(entry.trim().split("\\s*,\\s*"));
    return fields.subList(1, fields.size());
  }
}
