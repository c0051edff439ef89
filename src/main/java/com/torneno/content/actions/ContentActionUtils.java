/*
 * Static helpers that content actions share for reading request inputs and loading content. Each
 * input getter checks three places in a fixed order: first a request attribute set earlier in the
 * request, then the form field, then the raw request parameter. Values set by a prior action
 * therefore override what the client sent. getContent loads an item through ContentService and
 * caches it under the content request attribute. Both the cached path and the freshly loaded path
 * also record a navSection request attribute, taken from the content's type and subtype or from
 * the configured knowledge and rules root ids.
 */
package com.torneno.content.actions;

import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.content.forms.GenericContentForm;
import com.torneno.km.KnowledgeConfig;
import com.torneno.rules.RulesConfig;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ContentActionUtils {
  private static final String LOG_NAME = ContentActionUtils.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * Forward name that actions in this package return when content cannot be loaded or an operation
   * fails.
   */
  public static final String FORWARD_CONTENT_ERROR = "contentError";
  /**
   * Request attribute under which getContent caches the loaded item for the rest of the request.
   */
  public static final String CONTENT_KEY = "content";

  /**
   * Loads the current version of the id, reusing any item already cached on the request. No
   * version is passed, so InvalidVersionException is not expected. If it occurs, it is logged with
   * its stack trace and turned into a null result, so callers only handle the two declared
   * exceptions.
   */
  public static Content getContent(final HttpServletRequest request, final ContentService contentService, final Long id) throws InvalidContentException, PrivilegeException {
    try {
      return getContent(request, contentService, id, null);
    } catch (InvalidVersionException e) {
      LOG.error(e, e);
      // This should never happen!
      return null;
    }
  }

  /**
   * Resolves id and version with the attribute, form, parameter order of getId and getVersion,
   * then delegates. A missing version reaches the delegate as null and means the current version.
   */
  public static Content getContent(final HttpServletRequest request, final ContentService contentService,
      final GenericContentForm genericForm) throws InvalidContentException, InvalidVersionException, PrivilegeException {
    final Long id = getId(request, genericForm);
    final Integer version = getVersion(request, genericForm);
    return getContent(request, contentService, id, version);
  }

  public static Content getContent(final HttpServletRequest request, final ContentService contentService,
      final Long id, final Integer version) throws InvalidContentException, InvalidVersionException,
      PrivilegeException {
    // A cached item wins over the id and version arguments. A second call in the same request
    // returns the first item even for a different id, though its nav section is set again.
    Content content = (Content) request.getAttribute(CONTENT_KEY);
    if (content != null) {
      setNavSection(request, content);
      return content;
    }
    // The community and knowledge roots return null without touching the cache or navSection. id
    // must be non-null here, because equals is called on it.
    if (id.equals(ContentConstants.COMMUNITY_ROOT) || id.equals(ContentConstants.KNOWLEDGE_ROOT)) {
      return null;
    }
    // A null version means the current one: id 42 with no version is fetched as getVersion(42,
    // VERSION_CURRENT).
    if (version != null) {
      content = contentService.getVersion(id, version);
    } else {
      content = contentService.getVersion(id, ContentConstants.VERSION_CURRENT);
    }
    // Cached before the nav section is set, so later lookups in this request skip the service
    // call.
    request.setAttribute(CONTENT_KEY, content);
    setNavSection(request, content);
    return content;
  }

  /**
   * Returns the first id from getIds, or null when no source supplies one.
   */
  public static Long getId(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    final Long[] ids = getIds(request, form);
    if (ids != null) {
      return ids[0];
    } else {
      return null;
    }
  }

  /**
   * Only the first non-null source is used, so a request attribute hides both the form and the
   * parameter. A parameter such as "42" becomes a one-element array, and a non-numeric value
   * throws NumberFormatException.
   */
  public static Long[] getIds(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    // TODO: Remove reliance on request vs. form!
    if (request.getAttribute("id") != null) {
      return toLongArray(request.getAttribute("id"));
    } else if (form.getId() != null) {
      return form.getId();
    } else if (request.getParameter("id") != null) {
      return toLongArray(request.getParameter("id"));
    } else {
      return null;
    }
  }

  /**
   * Returns the first version from getVersions, or null when none is supplied.
   */
  public static Integer getVersion(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    Integer[] versions = getVersions(request, form);
    if (versions != null) {
      return versions[0];
    } else {
      return null;
    }
  }

  public static Integer[] getVersions(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    if (request.getAttribute("version") != null) {
      return toIntegerArray(request.getAttribute("version"));
    } else if (form.getVersion() != null) {
      return form.getVersion();
    } else if (request.getParameter("version") != null) {
      return toIntegerArray(request.getParameter("version"));
    } else {
      return null;
    }
  }

  /**
   * Same lookup order as getIds, but the value is returned unparsed. A query attribute that is not
   * a String causes a ClassCastException.
   */
  public static String getQuery(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    if (request.getAttribute("query") != null) {
      return (String) request.getAttribute("query");
    } else if (form.getQuery() != null) {
      return form.getQuery();
    } else if (request.getParameter("query") != null) {
      return request.getParameter("query");
    } else {
      return null;
    }
  }

  /**
   * Same three-step lookup as getQuery; the returned URL is not checked here.
   */
  public static String getForwardUrl(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    if (request.getAttribute("forwardUrl") != null) {
      return (String) request.getAttribute("forwardUrl");
    } else if (form.getForwardUrl() != null) {
      return form.getForwardUrl();
    } else if (request.getParameter("forwardUrl") != null) {
      return request.getParameter("forwardUrl");
    } else {
      return null;
    }
  }

  public static void setNavSection(final HttpServletRequest request, final Content content) {
    setNavSection(request, content.getType(), content.getSubtype());
  }

  public static void setNavSection(final HttpServletRequest request, final Integer type, final Integer subtype) throws NumberFormatException {
    setNavSection(request, getNavSection(type, subtype));
  }

  /**
   * The configured knowledge root maps to documents and the configured rules root to rules. Any
   * other id is loaded through the service so that its type and subtype decide. Both config
   * objects are fetched from the repository on each call.
   */
  public static void setNavSection(final HttpServletRequest request, final ContentService contentService, final Long id) throws InvalidContentException, PrivilegeException {
    KnowledgeConfig knowledgeConfig = ConfigObjectRepository.getConfigObject(KnowledgeConfig.class);
    if (knowledgeConfig.getKnowledgeRootId().equals(id)) {
      setNavSection(request, "documents");
    } else {
      RulesConfig rulesConfig = ConfigObjectRepository.getConfigObject(RulesConfig.class);
      if (rulesConfig.getRulesRootId().equals(id)) {
        setNavSection(request, "rules");
      } else {
        setNavSection(request, contentService.getContent(id));
      }
    }
  }

  public static void setNavSection(final HttpServletRequest request, final ContentService contentService, final GenericContentForm genericForm) throws InvalidContentException, PrivilegeException {
    setNavSection(request, contentService, getId(request, genericForm));
  }

  public static void setNavSection(final HttpServletRequest request, final String navSection) throws NumberFormatException {
    request.setAttribute("navSection", navSection);
  }

  /**
   * Documents, knowledge centers and communities map to documents, and rules map to rules. Folders
   * are decided by subtype, and every other type yields null. type must be non-null, since the
   * switch unboxes it.
   */
  public static String getNavSection(final Integer type, final Integer subtype) {
    String navSection = null;

    long subtypeValue;
    // Maps content type codes (and folder subtypes) to the navigation section
    switch (type) {
    case ContentConstants.TYPE_DOCUMENT:
    case ContentConstants.TYPE_PERSONAL_KC:
    case ContentConstants.TYPE_COMMUNITY_KC:
    case ContentConstants.TYPE_COMMUNITY:
      return "documents";
    case ContentConstants.TYPE_FOLDER:
      // Folder subtype 0 maps to documents and 1 to rules. A null or any other subtype falls
      // through to the null result.
      if (subtype != null) {
        subtypeValue = subtype.longValue();
        if (subtypeValue == 0L) {
          return "documents";
        } else if (subtypeValue == 1L) {
          return "rules";
        }
      }
      break;
    case ContentConstants.TYPE_RULE:
      return "rules";
    default:
      break;
    }

    return navSection;
  }

  /**
   * Unlike getIds, only the first element of a converted attribute or parameter is kept. The form
   * value is already a single Long.
   */
  public static Long getParent(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    if (request.getAttribute("parent") != null) {
      return toLongArray(request.getAttribute("parent"))[0];
    } else if (form.getParent() != null) {
      return form.getParent();
    } else if (request.getParameter("parent") != null) {
      return toLongArray(request.getParameter("parent"))[0];
    } else {
      return null;
    }
  }

  public static Long getForwardId(final HttpServletRequest request, final GenericContentForm form) throws NumberFormatException {
    if (request.getAttribute("forwardId") != null) {
      return toLongArray(request.getAttribute("forwardId"))[0];
    } else if (form.getForwardId() != null) {
      return form.getForwardId();
    } else if (request.getParameter("forwardId") != null) {
      return toLongArray(request.getParameter("forwardId"))[0];
    } else {
      return null;
    }
  }

  /**
   * Arrays pass through and a single Long is wrapped. Anything else is parsed from its string
   * form, so "7" gives [7] and "abc" throws NumberFormatException. value must be non-null; every
   * caller checks this first.
   */
  private static Long[] toLongArray(final Object value) {
    if (value instanceof Long[]) {
      return ((Long[]) value);
    } else if (value instanceof Long) {
      return new Long[] { ((Long) value) };
    } else {
      final Long longValue = new Long(value.toString());
      return new Long[] { longValue };
    }
  }

  /**
   * Integer counterpart of toLongArray with the same three cases: "3" gives [3], and a non-numeric
   * string throws NumberFormatException.
   */
  private static Integer[] toIntegerArray(final Object value) {
    if (value instanceof Integer[]) {
      return ((Integer[]) value);
    } else if (value instanceof Integer) {
      return new Integer[] { ((Integer) value) };
    } else {
      final Integer intValue = new Integer(value.toString());
      return new Integer[] { intValue };
    }
  }

  /**
   * True only when the session holds Boolean true under isDocumentAdmin. A missing attribute means
   * false.
   */
  public static boolean isContentAdmin(HttpSession session) {
    Boolean isDocAdmin = (Boolean) session.getAttribute("isDocumentAdmin");
    return (isDocAdmin != null) && isDocAdmin.booleanValue();
  }

}
