/*
 * Formats byte and kilobyte counts as localized size strings. SizeConversionUtils.formatKiloBytes
 * picks the unit and the number of fraction digits, a locale NumberFormat renders the value, and
 * the unit label is looked up in the ContentUtils resource bundle under the unit's key.
 */
package com.torneno.content.util;

import com.torneno.util.BundleUtils;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ServerSizeConversionUtils {

    public static String formatSizeBytes(long bytes, Locale userLocale) {
        // Converts to kilobytes by dividing by 1024; for example, 2048 bytes becomes 2.0 KB.
        return formatSizeKB(bytes / 1024.0, userLocale);
    }

    public static String formatSizeKB(double kiloBytes, Locale userLocale) {

        SizeConversionUtils.ContentSize size = SizeConversionUtils.formatKiloBytes(kiloBytes);

        // Create NumberFormat and StringBuffer
        NumberFormat formatter = DecimalFormat.getNumberInstance(userLocale);
        formatter.setGroupingUsed(true);
        // Setting the minimum and maximum fraction digits to the same value fixes the digit count:
        // none for KB, one for MB and GB. For example, 1500 KB shows as "1.5 MB".
        formatter.setMinimumFractionDigits(size.getFractionalDigits());
        formatter.setMaximumFractionDigits(size.getFractionalDigits());

        StringBuffer buffer = new StringBuffer(16);

        formatter.format(size.getValue(), buffer, new FieldPosition(0));
        ResourceBundle bundle = BundleUtils.getBundle(ContentUtils.class.getName(), userLocale);
        buffer.append(" ").append(bundle.getString(size.getUnits().getKey()));

        return buffer.toString();
    }

    public static String formatStatusKB(double kiloBytesDone, double kiloBytesTotal, Locale userLocale) {
        // format the total with KB, MB, or GB, whichever is appropriate
        SizeConversionUtils.ContentSize sizeTotal = SizeConversionUtils.formatKiloBytes(kiloBytesTotal);

        // convert done to the same
        SizeConversionUtils.ContentSize sizeDone = SizeConversionUtils.formatKiloBytes(kiloBytesDone,
                sizeTotal.getUnits());

        // Create NumberFormat and StringBuffer
        NumberFormat formatter = DecimalFormat.getNumberInstance(userLocale);
        formatter.setGroupingUsed(true);
        // The done value is converted to the total's unit, so both share one label and digit
        // count; for example, 500 done of 2000 KB gives "0.5/2.0 MB".
        formatter.setMinimumFractionDigits(sizeTotal.getFractionalDigits());
        formatter.setMaximumFractionDigits(sizeTotal.getFractionalDigits());

        StringBuffer buffer = new StringBuffer(32);
        formatter.format(sizeDone.getValue(), buffer, new FieldPosition(0));
        buffer.append("/");
        formatter.format(sizeTotal.getValue(), buffer, new FieldPosition(0));
        ResourceBundle bundle = BundleUtils.getBundle(ContentUtils.class.getName(), userLocale);
        buffer.append(" ").append(bundle.getString(sizeTotal.getUnits().getKey()));

        return buffer.toString();
    }
}
