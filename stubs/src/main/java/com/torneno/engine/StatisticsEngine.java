/*
 * Stand-in for the platform's collaboration statistics server, the engine behind StatisticsService
 * and ExtendedStatisticsService: it records the download events that ContentServiceJavaImpl.download
 * logs (user id, document id, knowledge center id, time in days of ExtendedContentServiceJavaImpl
 * .kTimeDays()) in its section of the repository, and computes a knowledge center's most popular
 * documents and its downloads per day from them.
 */
package com.torneno.engine;

import com.atlassian.core.util.DateUtils;
import com.torneno.content.ExtendedContentServiceJavaImpl;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.exceptions.InvalidKnowledgeCenterException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.log4j.Logger;

/**
 * Download statistics of knowledge centers, by their content ids (which are their collaboration
 * ids, see CollaborationEngine). Sort orders follow SortColumnMapsContent: 0 ascending, 1
 * descending.
 */
public class StatisticsEngine {
  private static final Logger LOG = Logger.getLogger(StatisticsEngine.class);
  private static final String SECTION = "statistics";

  /**
   * The sort column of the download count (MostPopularDocumentsData sorts by it); any other column
   * sorts popular documents by name and days by date.
   */
  public static final int COLUMN_DOWNLOADS = 26;

  /** The origin of the time in days that the events carry. */
  private static final long K_TIME_ORIGIN = Instant.parse("2035-01-01T00:00:00Z").toEpochMilli();

  /**
   * Made per service context, which it does not need: the statistics are the same for every user.
   */
  public StatisticsEngine(ServiceContext sc) {
  }

  /**
   * Records one download: the user's id, the downloaded document's id, its knowledge center's id
   * and the time of the download in days (kTimeDays).
   */
  public void log(Long userId, Long activityId, Long typeId, Double value) {
    Download download = new Download(userId, activityId, typeId, value.doubleValue());
    Repository.write(repo -> events(repo).add(download));
    LOG.debug("Download of " + activityId + " in knowledge center " + typeId + " by user " + userId);
  }

  /**
   * A page of the knowledge center's downloaded documents that still exist, each with its number
   * of downloads (a folder's download counts toward the days, not here).
   */
  public ResultPage getPopularDocumentsKnowledgeCenterPaging(Long kcId, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidKnowledgeCenterException {
    List<PopularDocument> rows = readKc(kcId, repo -> {
      Map<Long, Long> counts = new TreeMap<Long, Long>();
      for (Download d : events(repo)) {
        if (kcId.equals(d.kcId)) {
          counts.merge(d.documentId, 1L, Long::sum);
        }
      }
      List<PopularDocument> found = new ArrayList<PopularDocument>();
      for (Map.Entry<Long, Long> count : counts.entrySet()) {
        Content doc = repo.item(count.getKey());
        if (doc != null && doc.getType().intValue() == ContentConstants.TYPE_DOCUMENT) {
          found.add(new PopularDocument(doc.getId(), doc.getName(), count.getValue().longValue()));
        }
      }
      return found;
    });
    Comparator<PopularDocument> order = isDownloads(sortColumn) ? Comparator.comparingLong(PopularDocument::getDownloads)
        : Comparator.comparing(PopularDocument::getName, String.CASE_INSENSITIVE_ORDER);
    return page(rows, order, sortOrder, startIndex, batchSize, new PopularDocument[0]);
  }

  /**
   * A page of the days, within the last given number of days, on which documents of the knowledge
   * center were downloaded, each with its number of downloads.
   */
  public ResultPage getDownloadsByDayForKnowledgeCenterPaging(Long kcId, Long days, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws InvalidKnowledgeCenterException {
    double now = ExtendedContentServiceJavaImpl.kTimeDays();
    List<DayDownloads> rows = readKc(kcId, repo -> {
      Map<Long, Long> counts = new TreeMap<Long, Long>();
      for (Download d : events(repo)) {
        if (kcId.equals(d.kcId) && d.time > now - days.longValue()) {
          counts.merge(Long.valueOf((long) Math.floor(d.time)), 1L, Long::sum);
        }
      }
      List<DayDownloads> found = new ArrayList<DayDownloads>();
      for (Map.Entry<Long, Long> count : counts.entrySet()) {
        found.add(new DayDownloads(new Date(K_TIME_ORIGIN + count.getKey().longValue() * DateUtils.DAY_MILLIS), count.getValue().longValue()));
      }
      return found;
    });
    Comparator<DayDownloads> order = isDownloads(sortColumn) ? Comparator.comparingLong(DayDownloads::getDownloads)
        : Comparator.comparing(DayDownloads::getDay);
    return page(rows, order, sortOrder, startIndex, batchSize, new DayDownloads[0]);
  }

  /**
   * Runs the reading access once the id is found to name a knowledge center.
   */
  private static <T> T readKc(Long kcId, Function<Repository, T> access) throws InvalidKnowledgeCenterException {
    T result = Repository.read(repo -> {
      Content kc = repo.item(kcId);
      return kc != null && (kc.getType().intValue() & ContentConstants.TYPE_KNOWLEDGE_CENTER) != 0 ? access.apply(repo) : null;
    });
    if (result == null) {
      throw new InvalidKnowledgeCenterException("No knowledge center " + kcId);
    }
    return result;
  }

  private static boolean isDownloads(Integer sortColumn) {
    return sortColumn != null && sortColumn.intValue() == COLUMN_DOWNLOADS;
  }

  private static <T> ResultPage page(List<T> rows, Comparator<T> order, Integer sortOrder, int startIndex, int batchSize, T[] type) {
    rows.sort(sortOrder != null && sortOrder.intValue() == 1 ? order.reversed() : order);
    int from = Math.min(startIndex, rows.size());
    ResultPage page = new ResultPage();
    page.setResults(rows.subList(from, Math.min(rows.size(), from + batchSize)).toArray(type));
    page.setAvailableItems(rows.size());
    return page;
  }

  private static List<Download> events(Repository repo) {
    return repo.section(SECTION, ArrayList<Download>::new);
  }

  /**
   * One logged download.
   */
  private static final class Download implements Serializable {
    private static final long serialVersionUID = 1L;
    final Long userId;
    final Long documentId;
    final Long kcId;
    final double time;

    Download(Long userId, Long documentId, Long kcId, double time) {
      this.userId = userId;
      this.documentId = documentId;
      this.kcId = kcId;
      this.time = time;
    }
  }

  /**
   * A row of the most popular documents: the document's content id and name, and its downloads.
   */
  public static final class PopularDocument {
    private final Long id;
    private final String name;
    private final long downloads;

    PopularDocument(Long id, String name, long downloads) {
      this.id = id;
      this.name = name;
      this.downloads = downloads;
    }

    public Long getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public long getDownloads() {
      return downloads;
    }
  }

  /**
   * A row of the downloads by day: the day (its start, UTC) and the downloads on it.
   */
  public static final class DayDownloads {
    private final Date day;
    private final long downloads;

    DayDownloads(Date day, long downloads) {
      this.day = day;
      this.downloads = downloads;
    }

    public Date getDay() {
      return day;
    }

    public long getDownloads() {
      return downloads;
    }
  }
}
