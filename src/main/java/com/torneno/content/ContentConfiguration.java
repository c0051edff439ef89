/*
 * Reads content settings under the "conf.content" prefix through the AbstractConfiguration
 * getters. Each call passes a key and a default, and the duration lookups also pass a DateUtils
 * unit and return a long.
 */
package com.torneno.content;

import com.torneno.common.config.AbstractConfiguration;
import com.atlassian.core.util.DateUtils;

public class ContentConfiguration extends AbstractConfiguration {

  public ContentConfiguration() {
    super("conf.content");
  }

  public long getMaxAgeForTransientDeactivatedFiles() {
    return this.getDuration("max.temporary.uploaded.files.age", DateUtils.Duration.DAY, 30 * DateUtils.DAY_MILLIS); // default is 30 * 1 day
  }
  
  public long getMaxAgeForTransientDeactivatedFilesStartForms() {
    return this.getDuration("max.temporary.uploaded.files.ageForStartForms", DateUtils.Duration.DAY, DateUtils.DAY_MILLIS); // default is 1 day
  }

  public long getStartupDelayForTransientDeactivatedFiles() {
    // Unlike the other duration defaults, which are positive day spans, this one defaults to -1
    // when the key is absent, so callers must handle a negative value.
    return this.getDuration("max.temporary.uploaded.files.startupDelay", DateUtils.Duration.HOUR, -1);
  }

  public long getCleanupPeriodForTransientDeactivatedFiles() {
    return this.getDuration("max.temporary.uploaded.files.cleanupPeriod", DateUtils.Duration.HOUR, DateUtils.DAY_MILLIS); // default is 1 day
  }

  public int getCleanupSearchBatchSize() {
    // This batch size falls back to 100000 when unset.
    return this.getInt("max.temporary.uploaded.files.cleanupSearchBatchSize", 100000); // default 100000
  }
  
  public boolean isDocumentInlineEnabled() {
    return getBoolean("download.inline", false);
  }
}
