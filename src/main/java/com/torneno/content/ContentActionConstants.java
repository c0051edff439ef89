package com.torneno.content;

/**
 * Constants used to pass information between JSP pages/controller classes. These
 * are the keys used to retrieve objects from HTTP session/request.
 */
public interface ContentActionConstants {
  // Request attributes keys
  public final static String KEY_GRID_RESULTS_FORM = "gridResultsForm";
  /**
   * Prefix for keys, formed by appending an identifier after the underscore.
   */
  public final static String KEY_USER_SYSTEM_ACTION_BASE = "sysaction_";
  public final static String KEY_GRID_DATA_TYPE = "gridDataType";
  public final static String KEY_IS_CONTAINER = "isContainer";
  public final static String KEY_ID = "id";
  public final static String KEY_VERSION = "version";
  public final static String KEY_QUERY = "query";
  public final static String KEY_FORWARD_URL = "forwardUrl";
  public final static String KEY_PARENT = "parent";
  public final static String KEY_FORWARD_ID = "forwardId";
  public final static String KEY_PARENT_CONTAINERS = "parentContainers";
  public final static String KEY_NAV_SECTION = "navSection";
  public final static String KEY_CONTENT = "content";
  public final static String KEY_CONTAINER_ACCESS_LEVEL = "containerAccessLevel";
  public final static String KEY_DISPLAY_VALUE = "displayValue";
  public final static String KEY_DETAIL_TYPES = "detailTypes";
  public final static String KEY_CHANGES_REQUIRE_APPROVAL = "changesRequireApproval";
  public final static String KEY_KC_ID = "knowledgeCenterId";
  public final static String KEY_KC_NAME = "knowledgeCenterName";
  public final static String KEY_KC_USER_STATUS = "knowledgeCenterUserStatus";
  /**
   * Empty string shared as a default value, not a lookup key.
   */
  public static final String EMPTY_STRING = "";
  public static final String CONTENT_ERROR_MSG = "contentErrorMsg";
  public static final String KEY_RULE = "rule";
  public static final String KEY_OBJECT_ID = "objectId";
  public static final String KEY_INSTANCE_ID = "instanceId";
  public static final String KEY_SECURITY_FORM = "securityManagerForm";
  
  // Content item keys/descriptions
  public final static String SECTION_DOCUMENTS = "documents";
  /**
   * Values naming content sections, not attribute keys.
   */
  public final static String SECTION_RULES = "rules";

  // Forwards
  public final static String FORWARD_SUCCESS = "success";
  /**
   * Forward names that controllers return to choose the next page.
   */
  public final static String FORWARD_ERROR = "contentError";
  public final static String FORWARD_BACK = "back";
  public final static String FORWARD_SUBSCRIBE_KC = "subscribeKC";
  
  // Error messages
  public final static String ERROR_GENERIC = "error.view.folder.contents.generic";
  /**
   * Message keys set under the error attributes when folder or knowledge center access fails.
   */
  public final static String ERROR_NOT_FOUND = "folderNotFound";
  public final static String ERROR_NO_PRIVILEGES = "folderPrivilege";
  public final static String ERROR_NO_PRIVILEGES_KC = "kcPrivilege";
  
  // General content keys
  public final static String KEY_READ_ONLY = "readOnly";
  
  // Grid keys
  public final static String GRID_CONTAINER = "container";
  /**
   * Values telling which kind of grid is being shown.
   */
  public final static String GRID_FAVORITES = "favorites";
  public final static String GRID_SEARCH = "search";
  public final static String GRID_PERSONAL_AND_TEAMS = "personalAndTeams";
  
  // Update hierarchy constants
  public final static String UPDATE_HIERARCHY_DELETE = "updateHierarchyDelete";
  /**
   * Markers and keys for moving or deleting items in a hierarchy.
   */
  public final static String UPDATE_HIERARCHY_MOVE = "updateHierarchyMove";
  public final static String DESTINATION_ID = "destinationId";
  public final static String PARENT_IDS = "parentIds";

  /**
   * Name of the request parameter identifying the content type of a content item. 
   */
  public final static String CONTENT_TYPE = "contentType";
  
  /**
   * Name of the request parameter identifying the content subtype of a content item. 
   */
  public final static String CONTENT_SUBTYPE = "contentSubtype";
  
  /**
   * Name of the request parameter to pass the content type for the tree ("rule" or "container") to the action service.
   */
  public final static String TREE_CONTENT_TYPE = "treeContentType";
  
  /**
   * Name of the possible value for the request parameter "treeContentType" denoting a "rule".
   */
  public final static String TREE_CONTENT_TYPE_RULE = "rule";
  
  /**
   * Name of the possible value for the request parameter "treeContentType" denoting a "container".
   */
  public final static String TREE_CONTENT_TYPE_CONTAINER = "container";
  
  /**
   * Key under which the root containers are stored.
   */
  public final static String KEY_ROOT_CONTAINERS = "rootContainers";

  // Friendlier/cleaner keys.
  public final static String KEY_IS_COMMUNITY = "isCommunity";
  /**
   * Keys for community and subscription state on the page.
   */
  public final static String KEY_IS_SUBSCRIBED = "isSubscribed";
  public final static String KEY_SUB_STATUS = "subscribeStatus";
  public final static String KEY_NUMBER_PENDING = "pendingUsers";
  public final static String GRID_ROOT = "root";
  public final static String ERROR_TITLE = "errorTitle";
  public final static String ERROR_MESSAGE = "errorMsg";
  
  /**
   * Access status codes: 0 unsubscribed, 1 subscribed or favorite, 2 pending.
   */
  public final static int ACCESS_UNSUBSCRIBED = 0;
  public final static int ACCESS_SUBSCRIBED_FAVORITE = 1;
  public final static int ACCESS_PENDING = 2;
 
}
