package com.torneno.type;

/**
 * Datatype ids of the content types and of the collaboration types, as Longs. The content ids agree
 * with the two tables of com.torneno.content.ContentType (datatype id to content type, and back).
 * A list type's id is its element type's id plus 100.
 */
public final class AppianTypeLong {

  /**
   * Only constants; never instantiated.
   */
  private AppianTypeLong() {
  }

  /** Knowledge folder (type 2, subtypes 0, 2 and 3). */
  public static final Long FOLDER = Long.valueOf(12L);
  /** Document (type 1). */
  public static final Long DOCUMENT = Long.valueOf(13L);
  /** Knowledge center, personal or in a community (types 4, 8, 12). */
  public static final Long KNOWLEDGE_CENTER = Long.valueOf(19L);
  /** Community (type 16). */
  public static final Long COMMUNITY = Long.valueOf(20L);
  /** A document or a folder. */
  public static final Long DOCUMENT_OR_FOLDER = Long.valueOf(26L);

  // Content datatypes that no content type maps back to.
  public static final Long CONTENT_COMMUNITY = Long.valueOf(31L);
  /**
   * These are Long objects, so compare them with equals.
   */
  public static final Long CONTENT_KNOWLEDGE_CENTER = Long.valueOf(32L);
  /** A folder of a subtype other than 0 to 3. */
  public static final Long CONTENT_FOLDER = Long.valueOf(33L);
  public static final Long CONTENT_DOCUMENT = Long.valueOf(34L);

  /** A rule of no particular kind (type 32, subtype other than 0 to 3). */
  public static final Long CONTENT_RULE = Long.valueOf(36L);
  /** Any content item; maps back to the mask of every content type (255). */
  public static final Long CONTENT_ITEM = Long.valueOf(37L);
  /** Custom content (type 128). */
  public static final Long CONTENT_CUSTOM = Long.valueOf(38L);
  /** Free-form rule (type 32, subtype 1). */
  public static final Long CONTENT_FREEFORM_RULE = Long.valueOf(39L);
  /** Constant (type 32, subtype 0). */
  public static final Long CONTENT_CONSTANT = Long.valueOf(40L);
  /** Data store (type 64, subtype 100000). */
  public static final Long DATA_STORE = Long.valueOf(82L);
  /** Query rule (type 32, subtype 3). */
  public static final Long QUERY_RULE = Long.valueOf(83L);
  /** Decision table (type 32, subtype 2). */
  public static final Long DECISION_TABLE = Long.valueOf(84L);
  /** Rules folder (type 2, subtype 1). */
  public static final Long RULE_FOLDER = Long.valueOf(85L);
  /** Application (type 64, subtypes 0 to 2). */
  public static final Long APPLICATION = Long.valueOf(86L);

  /**
   * Each list id is its element id plus 100: FOLDER 12 gives 112, KNOWLEDGE_CENTER 19 gives 119,
   * COMMUNITY 20 gives 120, DOCUMENT_OR_FOLDER 26 gives 126.
   */
  public static final Long LIST_OF_FOLDER = Long.valueOf(112L);
  public static final Long LIST_OF_KNOWLEDGE_CENTER = Long.valueOf(119L);
  public static final Long LIST_OF_COMMUNITY = Long.valueOf(120L);
  public static final Long LIST_OF_DOCUMENT_OR_FOLDER = Long.valueOf(126L);
}
