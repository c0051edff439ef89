package com.torneno.content;

import com.torneno.content.util.ContentUtils;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.io.ByteArrayInputStream;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import static org.junit.Assert.*;

/**
 * The TransientFilesCleanup listener schedules its cleanup on start as the
 * conf.content settings say, and stops it on destroy.
 */
public class TransientFilesCleanupTest extends ServiceTestBase {
  private static final String PREFIX = "conf.content.max.temporary.uploaded.files.";
  private static final ServletContextEvent EVENT = new ServletContextEvent(new MockServletContext());

  /** The max ages in days, the start delay and period in hours. */
  private static void configure(String maxAge, String startupDelay, String period) {
    System.setProperty(PREFIX + "age", maxAge);
    System.setProperty(PREFIX + "ageForStartForms", maxAge);
    System.setProperty(PREFIX + "startupDelay", startupDelay);
    System.setProperty(PREFIX + "cleanupPeriod", period);
  }

  @After
  public void clear() {
    for (String key : new String[] { "age", "ageForStartForms", "startupDelay", "cleanupPeriod" }) {
      System.clearProperty(PREFIX + key);
    }
  }

  private static Long upload() throws Exception {
    return ecs(admin()).uploadTransientDeactivatedFile("upload", "txt", ContentUtils.getTemporaryDocumentsKcId(),
        new ByteArrayInputStream("u".getBytes()), 7L);
  }

  private static boolean exists(Long id) throws Exception {
    try {
      ServiceLocator.getContentService(admin()).getContent(id);
      return true;
    } catch (InvalidContentException e) {
      return false;
    }
  }

  /** Whether the cleanup deletes the upload within 5 s. */
  private static boolean deleted(Long id) throws Exception {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      if (!exists(id)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void theCleanupRunsAfterTheStartDelayEachPeriodUntilDestroyed() throws Exception {
    // older than 0.000001 day (86 ms); first run after 0.0003 h (1080 ms), then every 0.0001 h (360 ms)
    configure("0.000001", "0.0003", "0.0001");
    Long first = upload();
    TransientFilesCleanup cleanup = new TransientFilesCleanup();
    cleanup.contextInitialized(EVENT);
    try {
      Thread.sleep(500);
      assertTrue(exists(first));
      assertTrue(deleted(first));
      assertTrue(deleted(upload()));
    } finally {
      cleanup.contextDestroyed(EVENT);
    }
    Long kept = upload();
    Thread.sleep(1000);
    assertTrue(exists(kept));
  }
}
