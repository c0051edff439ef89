/*
 * Stand-in for com.atlassian.core.util.DateUtils of Atlassian's atlassian-core library, which
 * Maven Central does not serve. It holds only what this code uses: the length of a day in
 * milliseconds and the duration units in which configuration values are given.
 */
package com.atlassian.core.util;

/**
 * Date and duration constants.
 */
public class DateUtils {
  private static final long SECOND_MILLIS = 1000L;
  private static final long HOUR_MILLIS = 60L * 60L * SECOND_MILLIS;

  /**
   * One day: 86,400,000 ms.
   */
  public static final long DAY_MILLIS = 24L * HOUR_MILLIS;

  /**
   * A unit of duration, knowing its length.
   */
  public enum Duration {
    DAY(DAY_MILLIS),
    HOUR(HOUR_MILLIS);

    private final long milliseconds;

    Duration(long milliseconds) {
      this.milliseconds = milliseconds;
    }

    public long getMilliseconds() {
      return milliseconds;
    }
  }
}
