package com.torneno.content.util;

import com.torneno.content.util.SizeConversionUtils.ContentSize;
import com.torneno.content.util.SizeConversionUtils.ContentSize.Unit;
import com.google.common.annotations.GwtCompatible;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.i18n.client.NumberFormat;

/**
 * This class is a convenience wrapper around SizeConversionUtils to add more
 * readable formatting for the web.
 */
@GwtCompatible
@SuppressWarnings("deprecation")
public class WebSizeConversionUtils {

  /**
   * Localized unit abbreviations, falling back to the default messages when no translation exists.
   */
  private static final Units UNITS = GWT.create(Units.class);
  private static final String BASE_PATTERN = "#,##0";
  // Generating a new NumberFormatter object every time
  // we want to display information is very wasteful. So,
  // create some up front that handle the vast majority of use cases
  private static final NumberFormat ZERO_DECIMAL_FORMATTER = NumberFormat.getFormat(BASE_PATTERN);
  private static final NumberFormat ONE_DECIMAL_FORMATTER = NumberFormat.getFormat(BASE_PATTERN + ".0");
  private static final NumberFormat TWO_DECIMAL_FORMATTER = NumberFormat.getFormat(BASE_PATTERN + ".00");

  private static WebSizeConversionUtils instance = new WebSizeConversionUtils();
  private static WebSizeConversionUtils original;

  public interface Units extends Messages {
    @Meaning("Abbreviation designating units of KiloBytes")
    @DefaultMessage("KB")
    String KB();

    @Meaning("Abbreviation designating units of MegaBytes")
    @DefaultMessage("MB")
    String MB();

    @Meaning("Abbreviation designating units of GigaBytes")
    @DefaultMessage("GB")
    String GB();
  }

  /**
   * Any count of zero or below uses the whole-number pattern, so a negative count never builds an
   * invalid pattern. Counts above two build a fresh pattern on each call, e.g. 3 gives
   * "#,##0.000".
   */
  public NumberFormat getFormatter(int fractionalDigits) {
    // Instead of using GWT's crazy patterns just check if we can
    // use the formatters we created above and then fall back to
    // GWT's parser
    if (fractionalDigits <= 0) {
      return ZERO_DECIMAL_FORMATTER;
    }
    else if (fractionalDigits == 1) {
      return ONE_DECIMAL_FORMATTER;
    }
    else if (fractionalDigits == 2) {
      return TWO_DECIMAL_FORMATTER;
    }
    else {
      StringBuilder pattern = new StringBuilder(BASE_PATTERN);
      pattern.append('.');
      for (int i = 0; i < fractionalDigits; i++) {
        pattern.append('0');
      }
      return NumberFormat.getFormat(pattern.toString());
    }
  }

  /**
   * Turns a double passed in KBs into a sized formatted string with a unit suffix.
   * @param kiloBytes The value you want to format. Assumed to be in KBs
   */
  public static String formatSize(double kiloBytes) {
    ContentSize size = SizeConversionUtils.formatKiloBytes(kiloBytes);
    // Formatting goes through the swappable instance so test mode can replace the formatter
    // choice, while the unit suffix still comes from the static messages.
    NumberFormat formatter = instance.getFormatter(size.getFractionalDigits());
    StringBuilder buffer = new StringBuilder(16);
    String value = formatter.format(size.getValue());
    String units = getSuffix(size.getUnits());

    return buffer.append(value).append(" ").append(units).toString();
  }

  /**
   * This returns a formatted string like:<br />
   * <br />
   * 0.68/38.50 MB <br />
   * <br />
   * Useful for progress indicators
   * @param kiloBytesDone on the left side. The "numerator".
   * @param kiloBytesTotal on the right side. The "denominator".
   */
  public static String formatStatus(double kiloBytesDone, double kiloBytesTotal) {
    ContentSize sizeTotal = SizeConversionUtils.formatKiloBytes(kiloBytesTotal);
    // get the done in the same size as the total
    ContentSize sizeDone = SizeConversionUtils.formatKiloBytes(kiloBytesDone, sizeTotal.getUnits());
    // The total's fractional digits decide the precision of both numbers, so they line up with
    // each other.
    NumberFormat formatter = instance.getFormatter(sizeTotal.getFractionalDigits());
    StringBuilder buffer = new StringBuilder(32);
    String done = formatter.format(sizeDone.getValue());
    String total = formatter.format(sizeTotal.getValue());
    String units = getSuffix(sizeTotal.getUnits());

    return buffer.append(done).append("/").append(total).append(" ").append(units).toString();
  }

  private static String getSuffix(Unit units) {
    switch (units) {
      case KB:
        return UNITS.KB();
      case MB:
        return UNITS.MB();
      case GB:
        return UNITS.GB();
      default:
        // Any unit without a case here yields null, and the caller appends it as the text "null".
        return null;
    }
  }

  // /CLOVER:OFF
  public static void enableTestMode(WebSizeConversionUtils mock) {
    // Calling this twice without disabling in between overwrites the saved instance with the mock,
    // so disableTestMode would no longer restore the real one.
    original = instance;
    instance = mock;
  }

  public static void disableTestMode() {
    instance = original;
  }
  // /CLOVER:ON

}
