package com.torneno.common.logging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j layout that writes each logged {@link List} as one CSV line, one column per element,
 * quoting fields as CSV requires. It can add the event's timestamp as a first column, and writes
 * the column names as a header line when they are set. A message that is not a list becomes a
 * single column. Throwables are left out so that every line stays a CSV record.
 */
public class CsvLayout extends Layout {

  private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

  private List<String> columnNames;
  private boolean addTimestamp;

  public CsvLayout() {
    super();
  }

  /**
   * The names written as the header line, in column order (the timestamp column included when
   * the layout adds one).
   */
  public void setColumnNamesList(List<String> names) {
    // A copy, so later changes to the caller's list do not change the header.
    this.columnNames = names == null ? null : new ArrayList<String>(names);
  }

  /**
   * Whether the layout writes the event's timestamp as the first column.
   */
  public void setAddTimestamp(boolean add) {
    this.addTimestamp = add;
  }

  @Override
  public String format(LoggingEvent event) {
    List<Object> columns = new ArrayList<Object>();
    if (addTimestamp) {
      // SimpleDateFormat is not thread-safe, so each line gets its own.
      columns.add(new SimpleDateFormat(TIMESTAMP_PATTERN).format(new Date(event.getTimeStamp())));
    }
    Object message = event.getMessage();
    if (message instanceof List) {
      // Each element becomes its own column. A list nested inside stays one column, written with
      // its toString.
      columns.addAll((List<?>) message);
    } else {
      columns.add(message);
    }
    return toCsvLine(columns);
  }

  @Override
  public String getHeader() {
    if (columnNames == null || columnNames.isEmpty()) {
      // Null means no header line is written.
      return null;
    }
    return toCsvLine(columnNames);
  }

  @Override
  public String getContentType() {
    return "text/csv";
  }

  /**
   * False: the layout takes care of throwables itself, by leaving them out, since a stack trace
   * would break the CSV records.
   */
  @Override
  public boolean ignoresThrowable() {
    // True would make the appender write the stack trace after the line, breaking the CSV.
    return false;
  }

  @Override
  public void activateOptions() {
    // All options take effect when they are set; there is nothing to prepare.
  }

  private static String toCsvLine(List<?> columns) {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) {
        line.append(',');
      }
      Object column = columns.get(i);
      // A null element gives an empty field, so [a, null, b] writes a,,b.
      if (column != null) {
        line.append(quote(column.toString()));
      }
    }
    // LINE_SEP is the layout's line separator, ending each record.
    return line.append(LINE_SEP).toString();
  }

  /**
   * Quotes a field that holds a comma, a quote or a line break, doubling its quotes, as RFC 4180
   * has it; leading or trailing blanks are kept by quoting too.
   */
  private static String quote(String field) {
    // For example, he said "hi" becomes "he said ""hi""", and " x" is written quoted so its
    // leading blank survives. An empty field stays unquoted.
    boolean needsQuotes = field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0
        || field.indexOf('\r') >= 0 || (!field.isEmpty() && (Character.isWhitespace(field.charAt(0))
        || Character.isWhitespace(field.charAt(field.length() - 1))));
    if (!needsQuotes) {
      return field;
    }
    return '"' + field.replace("\"", "\"\"") + '"';
  }
}
