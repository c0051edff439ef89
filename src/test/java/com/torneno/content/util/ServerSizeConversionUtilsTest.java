package com.torneno.content.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * Sizes for the server's pages: the unit chosen by size, the number in the user's locale, the unit
 * label from the ContentUtils bundle.
 */
public class ServerSizeConversionUtilsTest {

  @Test
  public void sizesTakeTheirUnitAndTheUsersNumberFormat() {
    // Units step by 1000 and round up. 1536 bytes is 1.536 KB, shown as 2; 1001 KB is 1.001 MB,
    // shown as 1.1; 1234567 KB is 1.23 GB, shown as 1,3.
    assertEquals("2 KB", ServerSizeConversionUtils.formatSizeBytes(1536, Locale.ENGLISH));
    assertEquals("999 KB", ServerSizeConversionUtils.formatSizeKB(999, Locale.ENGLISH));
    assertEquals("1.1 MB", ServerSizeConversionUtils.formatSizeKB(1001, Locale.ENGLISH));
    assertEquals("1,3 GB", ServerSizeConversionUtils.formatSizeKB(1234567, Locale.GERMANY));
    assertEquals("1,234.0 GB", ServerSizeConversionUtils.formatSizeKB(1.234e9, Locale.ENGLISH));
    // a status takes the unit of the total
    assertEquals("0.5/1.2 MB", ServerSizeConversionUtils.formatStatusKB(500, 1200, Locale.ENGLISH));
    assertEquals("0/900 KB", ServerSizeConversionUtils.formatStatusKB(0, 900, Locale.JAPAN));
    assertEquals("0,1/2,5 GB", ServerSizeConversionUtils.formatStatusKB(100000, 2500000, Locale.GERMANY));
  }
}
