/*
 * Servlet context listener that periodically deletes transient-deactivated documents from the
 * temporary documents knowledge center. The public constructor reads the max ages, period and
 * start delay from configuration. On context start, unless the max age is zero, it stores an
 * administrator content service in a static field and schedules Cleanup on a Timer, which is
 * cancelled when the context is destroyed. Each run reads one page of matching inactive documents,
 * oldest first, and deletes in a single call those created before their cutoff.
 */
package com.torneno.content;

import com.torneno.common.AppianServletContextListener;
import com.torneno.content.util.ContentUtils;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TransientFilesCleanup extends AppianServletContextListener {
  
  private static final Logger LOG = Logger.getLogger(TransientFilesCleanup.class.getName());
  
  private final long deactivatedFilesMaxAgeInMs;
  private final long deactivatedFilesMaxAgeForStartFormsInMs;
  private final long cleanupStartDelayInMs;
  private final long cleanupPeriodInMs;

  private static final ContentConfiguration conf = ConfigurationFactory.getConfiguration(ContentConfiguration.class);
  
  private final int cleanupSearchBatchSize = conf.getCleanupSearchBatchSize();
  
  private final Timer timer;

  /**
   * Static and shared by all instances; the test constructor sets it, and contextInitialized0
   * overwrites it with the administrator service.
   */
  private static ContentService adminCs;

  public static final ContentFilter CONTENT_FILTER_TRANSIENT_DOCUMENTS = new ContentFilter(ContentConstants.TYPE_DOCUMENT);
  static {
    CONTENT_FILTER_TRANSIENT_DOCUMENTS.setAttribute(new ContentFilter.KeyValue[] { new ContentFilter.KeyValue("ecsTransientDeactivated", true) });
  }

  private static final StopWatch watch = new StopWatch();

  public TransientFilesCleanup() {
    timer = new Timer();

    deactivatedFilesMaxAgeInMs = conf.getMaxAgeForTransientDeactivatedFiles();
    deactivatedFilesMaxAgeForStartFormsInMs = conf.getMaxAgeForTransientDeactivatedFilesStartForms();
    cleanupPeriodInMs = conf.getCleanupPeriodForTransientDeactivatedFiles();

    int hoursInDay = 24;
    // nextInt(23) yields 0 to 22, so r is 1 to 23 hours. When the configured delay is -1, r hours
    // is used; for example, r = 5 gives 18000000 ms. Any other configured value is used directly.
    int r = new Random().nextInt(hoursInDay - 1) + 1;
    long startupDelay = conf.getStartupDelayForTransientDeactivatedFiles();
    cleanupStartDelayInMs = startupDelay == -1 ? TimeUnit.MILLISECONDS.convert(r, TimeUnit.HOURS) : conf.getStartupDelayForTransientDeactivatedFiles();
  }

  @VisibleForTesting
  protected TransientFilesCleanup(int deactivatedFilesMaxAgeInDays, ContentService cs) {
    // For example, 3 days gives 259200000 ms, used for both cutoffs. No Timer is created, and the
    // delay and period are zero.
    this.deactivatedFilesMaxAgeInMs = TimeUnit.MILLISECONDS.convert(deactivatedFilesMaxAgeInDays, TimeUnit.DAYS);
    this.deactivatedFilesMaxAgeForStartFormsInMs = this.deactivatedFilesMaxAgeInMs;

    timer = null;
    cleanupStartDelayInMs = 0L;
    cleanupPeriodInMs = 0L;

    adminCs = cs;
  }

  protected void contextInitialized0(ServletContextEvent event) {
    // Only the main max age is checked; when it is zero, neither the service lookup nor the
    // scheduling happens.
    if (deactivatedFilesMaxAgeInMs == 0) {
      LOG.debug("Cron job to clean up orphan files is disabled, configuration conf.content.max.temporary.uploaded.files.age is set to zero");
      return;
    }
    
    LOG.debug("Initializing cron job to clean up orphan files created by the File Upload component.");

    adminCs = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());

    // Timer.schedule throws IllegalArgumentException for a negative delay or a period that is not
    // positive. Runs are fixed-delay on the one Timer thread.
    timer.schedule(new Cleanup(), cleanupStartDelayInMs, cleanupPeriodInMs);

    if (isDebugEnabled()) {
      // convert truncates, so a delay under one hour logs as 0 hours.
      LOG.debug("Cron job initialized to run every " + TimeUnit.HOURS.convert(cleanupPeriodInMs, TimeUnit.MILLISECONDS) + " hours with an initial delay of "
          + TimeUnit.HOURS.convert(cleanupStartDelayInMs, TimeUnit.MILLISECONDS) + " hours, for files older than " + TimeUnit.DAYS.convert(deactivatedFilesMaxAgeInMs, TimeUnit.MILLISECONDS)
          + " days");
    }
  }

  protected void contextDestroyed0(ServletContextEvent event) {
    // Stops future runs; a run already executing is allowed to finish.
    timer.cancel();
  }

  @VisibleForTesting
  protected boolean isDebugEnabled() {
    return LOG.isDebugEnabled();
  }

  class Cleanup extends TimerTask {
    @Override
    public void run() {
      long now = System.currentTimeMillis();

      if (isDebugEnabled()) {
        watch.reset();
        watch.start();
        LOG.debug("Start garbage collecting temporary uploaded files older than " + TimeUnit.DAYS.convert(deactivatedFilesMaxAgeInMs, TimeUnit.MILLISECONDS) + " days");
      }

      // Cutoff timestamps for the two kinds of orphan files.
      Timestamp maxAgeCutoff = new Timestamp(now - deactivatedFilesMaxAgeInMs);

      // For example, now = 1000000000 ms and a one-day age of 86400000 ms give a cutoff of
      // 913600000. before() is strict, so only documents created earlier than that qualify.
      Timestamp maxAgeForStartFormsCutoff = new Timestamp(now - deactivatedFilesMaxAgeForStartFormsInMs);

      List<Long> documentsToCleanup = Lists.newLinkedList();

      // Temporary documents are in a dedicated knowledge center. Get it.
      Long kcId = ContentUtils.getTemporaryDocumentsKcId();
      // The run ends without deleting anything, and the timer tries again next period.
      if (kcId == null) {
        LOG.debug("Can't do cleanup because I can't find the \"Temporary Documents KC\" [uuid=SYSTEM_KC_TEMPORARY_DOCS_KC].");
        return;
      }

      try {

        // Get a batch of orphaned files, oldest first.
        Content[] deactivatedDocs = (Content[]) adminCs.getInactivePaging(kcId, CONTENT_FILTER_TRANSIENT_DOCUMENTS, 0, cleanupSearchBatchSize, ContentConstants.COLUMN_CREATED_TIMESTAMP,
            Constants.SORT_ORDER_ASCENDING).getResults();

        // Figure out which orphaned files to get rid of. Files tied to an activity use the longer max age,
        // the rest use the start form max age.
        for (Content d : deactivatedDocs) {
          // The key's presence alone, whatever its value, selects maxAgeCutoff.
          if (d.getAttributes().containsKey("deactivatedDocumentActivityId")) {
            if (d.getCreatedTimestamp().before(maxAgeCutoff)) {
              documentsToCleanup.add(d.getId());
            }
          } else if (d.getCreatedTimestamp().before(maxAgeForStartFormsCutoff)) {
            documentsToCleanup.add(d.getId());
          }
        }

        // Warn when the batch is full.
        if (LOG.isEnabledFor(Level.WARN) && deactivatedDocs.length == cleanupSearchBatchSize) {
          LOG.warn("There are at least " + deactivatedDocs.length + " temporary files uploaded by the file upload component and " + documentsToCleanup.size() + " are about to be deleted");
        }

        if (isDebugEnabled()) {
          LOG.debug("The total number of temporary files found is " + deactivatedDocs.length);

          if (documentsToCleanup.size() > 0) {
            LOG.debug("The following temporary files are about to be deleted: " + documentsToCleanup);
          } else {
            LOG.debug("There are no files files older than " + TimeUnit.DAYS.convert(deactivatedFilesMaxAgeInMs, TimeUnit.MILLISECONDS) + " days to garbage collect");
          }
        }

        // delete the expired ones
        if (documentsToCleanup.size() > 0) {
          // The catch below logs any failure from the search or the delete. An exception escaping
          // a TimerTask would end the Timer thread and stop all later runs.
          adminCs.delete(documentsToCleanup.toArray(new Long[documentsToCleanup.size()]), false);
        }

        if (isDebugEnabled()) {
          watch.stop();
          LOG.debug("Cleanup process ran in " + watch);
        }

      } catch (Exception e) {
        LOG.error("Failed to garbage collect temporary uploaded files", e);
      }
    }
  }

}
