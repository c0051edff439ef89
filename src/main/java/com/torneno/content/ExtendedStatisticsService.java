/*
 * Adds activity logging and property loading to the statistics service, with a service name and
 * per-method update flags; both log forms and loadProperties are flagged as writing.
 */
package com.torneno.content;

import com.torneno.common.LoadPropertiesSupport;
import com.torneno.suiteapi.collaboration.StatisticsService;

public interface ExtendedStatisticsService  extends StatisticsService, LoadPropertiesSupport {
  static final String SERVICE_NAME = "extended-collaboration-statistics-service";

  static final boolean log$UPDATES = true;
  static final boolean loadProperties$UPDATES = true;
  
  void log(Long userId_, Long activityId_, Long typeId_, Double value_);
  void log(Long userId_, Long[] activityId_, Long[] typeId_, Double value_);
  
  public boolean loadProperties(String propertyDir_, String propertyFileName_, String[] outcomeParams_);
}
