package com.torneno.suiteapi.collaboration;

import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;

/**
 * The collaboration service of download statistics.
 */
public interface StatisticsService {
  /**
   * A page of the knowledge center's most downloaded documents.
   */
  ResultPage getPopularDocumentsKnowledgeCenterPaging(Long kcId, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidKnowledgeCenterException;

  /**
   * A page of the knowledge center's downloads per day over the last given number of days.
   */
  ResultPage getDownloadsByDayForKnowledgeCenterPaging(Long kcId, Long days, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidKnowledgeCenterException;
}
