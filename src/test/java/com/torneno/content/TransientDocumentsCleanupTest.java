/*
 * Runs one cleanup pass over the transient documents of the temporary documents knowledge center
 * and checks which ones go. Uploads with an activity id follow the "age" setting, and uploads
 * without one follow "ageForStartForms". Both are set as system properties before the cleanup is
 * initialized. The properties are cleared after each test so they cannot reach other tests.
 */
package com.torneno.content;

import static org.junit.Assert.assertEquals;

import com.atlassian.core.util.DateUtils;
import com.torneno.content.util.ContentUtils;
import com.torneno.suiteapi.content.Content;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * TransientFilesCleanup's cleanup deletes the transient documents older than the maximum age of
 * their kind (with an activity id or without) and keeps the rest.
 */
public class TransientDocumentsCleanupTest extends ServiceTestBase {
  /**
   * Prefix of the system properties that the cleanup reads for its maximum ages and its start
   * delay.
   */
  private static final String PREFIX = "conf.content.max.temporary.uploaded.files.";
  /**
   * Milliseconds in a day, used to turn a wanted age in milliseconds into the days that the age
   * settings take.
   */
  private static final double DAY_MS = DateUtils.DAY_MILLIS;

  @After
  public void clearSettings() {
    for (String key : new String[] { "age", "ageForStartForms", "startupDelay" }) {
      System.clearProperty(PREFIX + key);
    }
  }

  private static Long upload(String name, Long activityId) throws Exception {
    return ecs(user("alice")).uploadTransientDeactivatedFile(name, "txt", ContentUtils.getTemporaryDocumentsKcId(),
        new ByteArrayInputStream(name.getBytes("UTF-8")), activityId);
  }

  private static Set<Long> transientIds() throws Exception {
    Set<Long> ids = new HashSet<Long>();
    // Reads the inactive documents of the temporary documents knowledge center that match the
    // cleanup's own transient filter, so the test sees the same set the cleanup works on.
    for (Object c : ecs(admin()).getInactivePaging(ContentUtils.getTemporaryDocumentsKcId(),
        TransientFilesCleanup.CONTENT_FILTER_TRANSIENT_DOCUMENTS, 0, -1, null, null).getResults()) {
      ids.add(((Content) c).getId());
    }
    return ids;
  }

  @Test
  public void oldTransientDocumentsGoByTheirAgeRule() throws Exception {
    // 1500 ms divided by a day in ms gives an age of 1.5 s for uploads with an activity id. The
    // next line gives 0.4 s for uploads without one.
    System.setProperty(PREFIX + "age", String.valueOf(1500 / DAY_MS));
    System.setProperty(PREFIX + "ageForStartForms", String.valueOf(400 / DAY_MS));
    System.setProperty(PREFIX + "startupDelay", "1000"); // hours: the timer stays idle
    // saved is a plain upload that the transient filter does not match. It is absent from
    // transientIds and must still exist after the cleanup.
    Long saved = ecs(admin()).upload("saved", "", "txt", ContentUtils.getTemporaryDocumentsKcId(), new ByteArrayInputStream(new byte[1]));
    Long oldActivity = upload("old activity", 7L);
    // At cleanup, oldActivity is about 1.7 s old, over its 1.5 s limit, so it goes. newActivity is
    // about 0.7 s old and stays. oldForm is about 0.7 s old, over its 0.4 s limit, so it goes, and
    // newForm is only just made, so it stays.
    Thread.sleep(1000);
    Long newActivity = upload("new activity", 7L);
    Long oldForm = upload("old form", null);
    Thread.sleep(700);
    Long newForm = upload("new form", null);
    assertEquals(new HashSet<Long>(Arrays.asList(oldActivity, newActivity, oldForm, newForm)), transientIds());

    TransientFilesCleanup cleanup = new TransientFilesCleanup();
    // Initializes the cleanup with the settings above. The pass is then run by hand on this
    // thread, so the result does not depend on the timer.
    cleanup.contextInitialized0(null);
    try {
      // Cleanup is an inner class, so it is built on the initialized instance whose settings it
      // uses.
      cleanup.new Cleanup().run();
    } finally {
      // In finally, so the listener is destroyed even when the pass throws.
      cleanup.contextDestroyed0(null);
    }
    assertEquals(new HashSet<Long>(Arrays.asList(newActivity, newForm)), transientIds());
    assertEquals(saved, ecs(admin()).getContent(saved).getId());
  }
}
