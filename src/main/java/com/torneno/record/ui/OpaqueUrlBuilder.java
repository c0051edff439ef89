package com.torneno.record.ui;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Makes the opaque ids that URLs of the system carry in place of plain content references: the
 * URL-safe Base64 (without padding) of "type code:version:uuid", e.g. "MzI6LTE6YWJj" for rule
 * "abc" at version -1. The version is left empty when there is none; the uuid comes last, so it
 * may hold any character.
 */
public class OpaqueUrlBuilder {

  private static final char SEPARATOR = ':';

  public String makeContentUuidWithTypeOpaque(ContentUuidWithType c) {
    StringBuilder plain = new StringBuilder();
    plain.append(c.getContentType().getId()).append(SEPARATOR);
    // With no version the field stays empty, as in "1::abc", so both separators are always
    // present.
    if (c.getVersion() != null) {
      plain.append(c.getVersion());
    }
    plain.append(SEPARATOR).append(c.getUuid());
    // The text is encoded as UTF-8 bytes first, so any character in the uuid survives.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(plain.toString().getBytes(StandardCharsets.UTF_8));
  }
}
