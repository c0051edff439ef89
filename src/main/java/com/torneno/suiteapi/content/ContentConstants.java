package com.torneno.suiteapi.content;

/**
 * Constants of the content repository: type bits and masks, the root ids, version sentinels,
 * column ids for updates and sorting, and the mode values that content service calls take.
 * Ordinary content ids are positive and ordinary version numbers are zero or more, so the roots and
 * sentinels below never stand for a real item or version.
 */
public interface ContentConstants {

  // Type bits (Content.getType()); a type mask is an OR of these. Masks are plain ints so that a
  // configuration can name one and have it read by reflection.
  int TYPE_DOCUMENT = 1;
  int TYPE_FOLDER = 2;
  int TYPE_PERSONAL_KC = 4;
  int TYPE_COMMUNITY_KC = 8;
  int TYPE_COMMUNITY = 16;
  int TYPE_RULE = 32;
  /** Applications, data stores and other items. */
  int TYPE_APPLICATION = 64;
  /**
   * This is the highest bit in use. A new type takes 256 and must join TYPE_CONTAINERS or
   * TYPE_NON_CONTAINERS so that TYPE_ALL covers it.
   */
  int TYPE_CUSTOM = 128;

  /** Both kinds of knowledge center. */
  int TYPE_KNOWLEDGE_CENTER = TYPE_PERSONAL_KC | TYPE_COMMUNITY_KC;
  /** Every container type: folders, knowledge centers and communities (30). */
  int TYPE_CONTAINERS = TYPE_FOLDER | TYPE_KNOWLEDGE_CENTER | TYPE_COMMUNITY;
  /** Every type that holds no children (225). */
  int TYPE_NON_CONTAINERS = TYPE_DOCUMENT | TYPE_RULE | TYPE_APPLICATION | TYPE_CUSTOM;
  /** Every content type (255). */
  int TYPE_ALL = TYPE_CONTAINERS | TYPE_NON_CONTAINERS;

  /** The stored root whose children are the knowledge centers and communities. */
  Long KNOWLEDGE_ROOT = Long.valueOf(-1L);
  /** The top of the community hierarchy: a view over the knowledge root, with no item of its own (id 0). */
  Long COMMUNITY_ROOT = Long.valueOf(0L);

  /** Asks for the current (latest) version of an item. Neither 0 nor -1, which are ordinary values. */
  Integer VERSION_CURRENT = Integer.valueOf(-2);
  /** Asks for the first version of an item. */
  Integer VERSION_ORIGINAL = Integer.valueOf(-3);

  /** Uniqueness mode: names need not be unique. */
  Integer UNIQUE_NONE = Integer.valueOf(0);

  /** File system id that asks the service to allocate new file storage for a document version. */
  Integer ALLOCATE_FSID = Integer.valueOf(-1);

  /** Role map kind: the item's own roles together with those it inherits. */
  Integer RM_AGGREGATE = Integer.valueOf(1);

  /** Pending change filter: every kind of pending change. */
  Integer FILTER_TYPE_ALL = Integer.valueOf(0);

  /**
   * Expiry check for getExpired*: a document has expired once the expiration timestamp that its
   * knowledge center's expiration duration gave it lies in the past.
   */
  Integer KM_EXPIRATION_DURATION_CHECK = Integer.valueOf(1);

  // Column ids, for updateFields and as sort columns.
  Integer COLUMN_NAME = Integer.valueOf(1);
  /**
   * The service matches these ids by value, so they must stay distinct and keep their numbers.
   * Like the other boxed constants here, compare them with equals, not ==.
   */
  Integer COLUMN_DESCRIPTION = Integer.valueOf(2);
  Integer COLUMN_TYPE = Integer.valueOf(3);
  Integer COLUMN_VISIBILITY = Integer.valueOf(4);
  Integer COLUMN_SECURITY = Integer.valueOf(5);
  Integer COLUMN_ATTRIBUTES = Integer.valueOf(6);
  Integer COLUMN_EXTENSION = Integer.valueOf(7);
  Integer COLUMN_SIZE = Integer.valueOf(8);
  Integer COLUMN_CREATOR = Integer.valueOf(9);
  Integer COLUMN_CREATED_TIMESTAMP = Integer.valueOf(10);
  Integer COLUMN_UPDATED_TIMESTAMP = Integer.valueOf(11);
  Integer COLUMN_EXPIRATION_TIMESTAMP = Integer.valueOf(12);
  Integer COLUMN_PARENT_NAME = Integer.valueOf(13);
  Integer COLUMN_NUMBER_OF_VERSIONS = Integer.valueOf(14);
  Integer COLUMN_VERSION_ID = Integer.valueOf(15);
  /** Number of documents that share the file system id. */
  Integer COLUMN_FSID_COUNT = Integer.valueOf(16);
  Integer COLUMN_ACTION_REQUESTED = Integer.valueOf(17);
  Integer COLUMN_ACTION_REQUESTER = Integer.valueOf(18);
  Integer COLUMN_FORUM = Integer.valueOf(19);
}
