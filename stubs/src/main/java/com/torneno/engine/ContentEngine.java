/*
 * Stand-in for the platform's content engine, the server behind content-service and
 * extended-content-service: it serves the calls that the Java components (ContentServiceJavaImpl,
 * ExtendedContentServiceJavaImpl) do not hold, for the user of its service context, over the
 * Repository. Its own state (role maps, knowledge center members, favorites, links, deactivated
 * and pending items, what the plain stand-in calls were given) is the section "content".
 */
package com.torneno.engine;

import com.torneno.common.paging.DictionarySubset;
import com.torneno.common.paging.IdBookmark;
import com.torneno.common.paging.ResultPageWithBookmark;
import com.torneno.common.query.Criteria;
import com.torneno.content.ContentType;
import com.torneno.content.ExtendedApproval;
import com.torneno.content.ExtendedApproved;
import com.torneno.content.ExtendedContentService;
import com.torneno.content.KnowledgeDocumentsWithData;
import com.torneno.content.exceptions.ApprovalNeededException;
import com.torneno.content.exceptions.InvalidTransientDocumentException;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.Rule;
import com.torneno.object.selector.Transform;
import com.torneno.process.engine.CaughtupRules;
import com.torneno.process.engine.PublishedRule;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.SuggestParam;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.content.Approval;
import com.torneno.suiteapi.content.Approved;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.torneno.suiteapi.content.ContentRoleSet;
import com.torneno.suiteapi.content.PendingAccess;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.IllegalRecursionException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidApprovalStateException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidPersonalContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.type.Datatype;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.apache.commons.lang.SerializationUtils;
import org.apache.log4j.Logger;

import static com.torneno.suiteapi.content.ContentConstants.*;

/**
 * The content engine of one service context's user.
 * <p>
 * Rights: the administrator (and any system administrator) may do all. A user administers (level
 * 3) an item when named in the role map of the item or of one of its containers up to its knowledge
 * center (with no role map stored, its creator is named). A role map's security bit 2 lets every
 * user view (level 1) the item, bit 4 change it (level 2). A member of a knowledge center has the
 * level of the member entry (1 view; 0 is a pending request). Outside knowledge centers everyone
 * may view. Bits of a knowledge center: security 1, changes need no approval
 * (else changes of users who do not administer it wait for approval); security 2, a request for
 * access (adding it to the favorites) is granted at once; visibility 1, listed to users without
 * access (advertised); visibility 8, private to its creator: the personal knowledge center, whose
 * documents count toward the creator's space. Version numbers are positions, 0 the original.
 */
public class ContentEngine {
  private static final Logger LOG = Logger.getLogger(ContentEngine.class);
  static final String SECTION = "content";
  /** Attributes that the beans of pending changes carry. */
  static final String ACTION_REQUESTED = "actionRequested";
  static final String ACTION_REQUESTER = "actionRequester";

  private final ServiceContext sc;
  private final String user;
  private Boolean admin;

  public ContentEngine(ServiceContext sc) {
    this.sc = sc;
    this.user = sc.getName();
  }

  /**
   * The content engine's section of the repository.
   */
  static final class State implements Serializable {
    private static final long serialVersionUID = 1L;
    final HashMap<Long, ContentRoleMap> roleMaps = new HashMap<Long, ContentRoleMap>();
    /** Knowledge center id to user to level. */
    final HashMap<Long, HashMap<String, Integer>> members = new HashMap<Long, HashMap<String, Integer>>();
    final HashMap<String, LinkedHashSet<Long>> favorites = new HashMap<String, LinkedHashSet<Long>>();
    /** Folder id to the documents linked into it. */
    final HashMap<Long, LinkedHashSet<Long>> links = new HashMap<Long, LinkedHashSet<Long>>();
    /** Deactivated items (item ids) and versions (version content ids). */
    final HashSet<Long> inactive = new HashSet<Long>();
    /** Version content id (item id for a delete) to {action, requester}. */
    final LinkedHashMap<Long, String[]> pending = new LinkedHashMap<Long, String[]>();
    final HashMap<String, Long> userIds = new HashMap<String, Long>();
    /** What the plain stand-in calls were given. */
    final HashMap<String, Integer> registered = new HashMap<String, Integer>();
    final TreeSet<Long> deletedTypeIds = new TreeSet<Long>();
    final TreeSet<Long> caughtUpRules = new TreeSet<Long>();
    final HashMap<String, HashMap<String, String>> properties = new HashMap<String, HashMap<String, String>>();

    /** The members of the knowledge center, to change. */
    HashMap<String, Integer> members(Long kc) {
      return members.computeIfAbsent(kc, k -> new HashMap<String, Integer>());
    }

    /** The user's entry for the knowledge center (null when none). */
    Integer member(Long kc, String user) {
      return members.getOrDefault(kc, new HashMap<String, Integer>()).get(user);
    }

    /** The user's favorites, to change. */
    LinkedHashSet<Long> favorites(String user) {
      return favorites.computeIfAbsent(user, k -> new LinkedHashSet<Long>());
    }

    Set<Long> favoritesOf(String user) {
      return favorites.getOrDefault(user, new LinkedHashSet<Long>());
    }
  }

  static State state(Repository r) {
    return r.section(SECTION, State::new);
  }

  /**
   * Lets every user change the item (used for the system content).
   */
  static void openToAll(Repository r, Content item) {
    ContentRoleMap map = roleMap(state(r), item);
    map.setSecurity(map.getSecurity() | 4);
    state(r).roleMaps.put(item.getId(), map);
  }

  /**
   * The file that holds the data of the document version with the content id.
   */
  static File fileOf(Long versionId, String extension) {
    File dir = new File(Repository.dataDir(), "files");
    dir.mkdirs();
    return new File(dir, versionId + (extension == null || extension.isEmpty() ? "" : "." + extension)).getAbsoluteFile();
  }

  /* ----------------- Running accesses ------------------------ */

  private interface Op<T> {
    T run(Repository r, State s) throws Exception;
  }

  private static final class Failure extends RuntimeException {
    private static final long serialVersionUID = 1L;

    Failure(Exception cause) {
      super(cause);
    }
  }

  private <T> T read(Op<T> op) throws Exception {
    return run(op, false);
  }

  private <T> T write(Op<T> op) throws Exception {
    return run(op, true);
  }

  private interface At<T> {
    T at(Repository r, State s, int i) throws Exception;
  }

  /** An array of n answers, the i-th from at, in one reading access. */
  private <T> T[] each(int n, T[] type, At<T> at) throws Exception {
    return read((r, s) -> {
      T[] answers = Arrays.copyOf(type, n);
      for (int i = 0; i < n; i++) {
        answers[i] = at.at(r, s, i);
      }
      return answers;
    });
  }

  private <T> T run(Op<T> op, boolean write) throws Exception {
    Function<Repository, T> access = r -> {
      try {
        return op.run(r, state(r));
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new Failure(e);
      }
    };
    try {
      return write ? Repository.write(access) : Repository.read(access);
    } catch (Failure f) {
      throw (Exception) f.getCause();
    }
  }

  /* ----------------- Items and rights ------------------------ */

  private boolean admin() {
    if (admin == null) {
      admin = Boolean.valueOf(user.equals(ServiceContextFactory.getAdministratorServiceContext().getName())
          || ServiceLocator.getGroupService(sc).getCachedCredentials().getUserType() == UserProfile.USER_TYPE_SYS_ADMIN);
    }
    return admin.booleanValue();
  }

  private static Long root(Long id) {
    return COMMUNITY_ROOT.equals(id) ? KNOWLEDGE_ROOT : id;
  }

  /** The item (the version, for a version content id). */
  private static Content find(Repository r, Long id) throws InvalidContentException {
    Content c = id == null ? null : r.item(root(id));
    if (c == null) {
      throw new InvalidContentException("No content with id " + id);
    }
    return c;
  }

  private static Content current(Repository r, Long id) throws InvalidContentException {
    return r.item(find(r, id).getId());
  }

  /**
   * A copy of the caller's bean to store, without the fields that are filled per request; an
   * attribute with a null value is not stored (so a transient upload without an activity id has
   * no such attribute, as TransientFilesCleanup expects).
   */
  private static Content clone(Content in) {
    Content c = (Content) SerializationUtils.clone(in);
    HashMap<String, Object> attributes = new HashMap<String, Object>(c.getAttributes());
    attributes.values().removeIf(Objects::isNull);
    c.setAttributes(attributes);
    c.setParentName(null);
    c.setLogName(null);
    c.setTypesOfChildren(null);
    c.setFavorite(null);
    if (c instanceof Document) {
      ((Document) c).setSymbolicLink(null);
    }
    return c;
  }

  private static boolean isKc(Content c) {
    return (c.getType().intValue() & TYPE_KNOWLEDGE_CENTER) != 0;
  }

  private static boolean isContainer(Content c) {
    return (c.getType().intValue() & TYPE_CONTAINERS) != 0;
  }

  /** The item and its containers, the item first. */
  private static List<Content> path(Repository r, Content c) {
    List<Content> path = new ArrayList<Content>();
    for (Content x = c; x != null && path.size() < 1000; x = x.getParent() == null ? null : r.item(x.getParent())) {
      path.add(x);
    }
    return path;
  }

  /** The nearest knowledge center of the item (itself included); null when it is in none. */
  private static Content kc(Repository r, Content c) {
    for (Content x : path(r, c)) {
      if (isKc(x)) {
        return x;
      }
    }
    return null;
  }

  /** A copy of the item's role map. */
  private static ContentRoleMap roleMap(State s, Content c) {
    ContentRoleMap map = s.roleMaps.get(c.getId());
    if (map == null) {
      map = new ContentRoleMap();
      map.setAdministrators(c.getCreator() == null ? null : new String[] { c.getCreator() });
    }
    return (ContentRoleMap) SerializationUtils.clone(map);
  }

  /** The user's access level on the item: 0 none, 1 view, 2 edit, 3 administer. */
  private int level(Repository r, State s, Content c) {
    if (admin()) {
      return 3;
    }
    int level = 0;
    for (Content x : path(r, c)) {
      ContentRoleMap map = s.roleMaps.get(x.getId());
      if (map == null ? user.equals(x.getCreator()) : Arrays.asList(map.getAdministrators()).contains(user)) {
        return 3;
      }
      int security = map == null ? 0 : map.getSecurity();
      level = Math.max(level, (security & 4) != 0 ? 2 : (security & 2) != 0 ? 1 : 0);
      if (isKc(x)) {
        return Math.max(level, Objects.requireNonNullElse(s.member(x.getId(), user), 0).intValue());
      }
    }
    return Math.max(level, 1);
  }

  private void need(Repository r, State s, Content c, int level) throws PrivilegeException {
    if (level(r, s, c) < level) {
      throw new PrivilegeException(user + " may not " + (level == 1 ? "view" : level == 2 ? "change" : "administer") + " content " + c.getId());
    }
  }

  private Content viewable(Repository r, State s, Long id) throws InvalidContentException, PrivilegeException {
    Content c = find(r, id);
    need(r, s, c, 1);
    return c;
  }

  /** Whether a change of the item by this user waits for approval. */
  private boolean needsApproval(Repository r, State s, Content c) {
    Content kc = kc(r, c);
    return kc != null && (kc.getSecurity() & 1) == 0 && level(r, s, kc) < 3;
  }

  private static boolean active(State s, Content c) {
    return !s.inactive.contains(c.getId()) && !s.inactive.contains(c.getLog());
  }

  /** The items under the root (at any depth), current versions. */
  private static List<Content> under(Repository r, Long rootId) {
    Long top = root(rootId);
    List<Content> all = r.all();
    Map<Long, Long> parents = new HashMap<Long, Long>();
    for (Content c : all) {
      parents.put(c.getId(), c.getParent());
    }
    List<Content> found = new ArrayList<Content>();
    for (Content c : all) {
      Long p = c.getParent();
      for (int depth = 0; p != null && !p.equals(top) && depth < 1000; depth++) {
        p = parents.get(p);
      }
      if (p != null) {
        found.add(c);
      }
    }
    return found;
  }

  /** The item's children with the documents linked into it. */
  private static List<Content> children(Repository r, State s, Long id) {
    List<Content> children = r.children(root(id));
    for (Long link : s.links.getOrDefault(root(id), new LinkedHashSet<Long>())) {
      children.add(r.item(link));
    }
    return children;
  }

  private static int childTypes(Repository r, State s, Long id) {
    int types = 0;
    for (Content c : children(r, s, id)) {
      types |= active(s, c) ? c.getType().intValue() : 0;
    }
    return types;
  }

  /** The bean as handed out: parent name, version data, types of children. */
  private static <T extends Content> T out(Repository r, State s, T c) {
    Content parent = c.getParent() == null ? null : r.item(c.getParent());
    c.setParentName(parent == null ? null : parent.getName());
    if (c instanceof Document) {
      Document d = (Document) c;
      List<Content> versions = r.versions(c.getId());
      for (int i = 0; i < versions.size(); i++) {
        if (versions.get(i).getLog().equals(c.getLog())) {
          d.setVersionId(Integer.valueOf(i));
        }
      }
      d.setLatestVersionId(Integer.valueOf(versions.size() - 1));
      d.setCurrentContentId(versions.get(versions.size() - 1).getLog());
    }
    if (isContainer(c)) {
      c.setTypesOfChildren(Integer.valueOf(childTypes(r, s, c.getId())));
    }
    return c;
  }

  private static Long userId(State s, Repository r, String name) {
    return s.userIds.computeIfAbsent(name, n -> Long.valueOf(r.nextId()));
  }

  /* ----------------- Filtering, sorting, paging ------------------------ */

  private static void checkMask(ContentFilter f) throws InvalidTypeMaskException {
    if (f != null && f.getTypemask() != null && (f.getTypemask().intValue() <= 0 || f.getTypemask().intValue() > TYPE_ALL)) {
      throw new InvalidTypeMaskException("Invalid type mask " + f.getTypemask());
    }
  }

  private boolean passes(Repository r, State s, Content c, ContentFilter f) {
    if (f == null) {
      return level(r, s, c) >= 1;
    }
    if (f.getTypemask() != null && (c.getType().intValue() & f.getTypemask().intValue()) == 0
        || f.getSubtype() != null && !f.getSubtype().equals(c.getSubtype())) {
      return false;
    }
    if (f.getExtension() != null && c instanceof Document) {
      String ext = ((Document) c).getExtension();
      if (ext == null || !Arrays.asList(f.getExtension()).contains(ext.toLowerCase())) {
        return false;
      }
    }
    for (ContentFilter.KeyValue kv : f.getAttribute() == null ? new ContentFilter.KeyValue[0] : f.getAttribute()) {
      if (!Objects.equals(kv.getValue(), c.getAttributes().get(kv.getKey()))) {
        return false;
      }
    }
    return level(r, s, c) >= (f.getAccessLevel() == null ? 1 : f.getAccessLevel().intValue());
  }

  /** The items that pass the filter and are active (or, with inactive, deactivated), handed out. */
  private List<Content> select(Repository r, State s, List<Content> items, ContentFilter f, boolean inactive) {
    List<Content> kept = new ArrayList<Content>();
    Set<Long> seen = new HashSet<Long>();
    for (Content c : items) {
      if (c != null && active(s, c) != inactive && passes(r, s, c, f) && seen.add(c.getLog())) {
        kept.add(out(r, s, c));
      }
    }
    return kept;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static Comparable key(Content c, Integer column) {
    Document d = c instanceof Document ? (Document) c : new Document();
    switch (column == null ? 1 : column.intValue()) {
      case 2: return c.getDescription();
      case 3: return c.getType();
      case 7: return d.getExtension();
      case 8: return Integer.valueOf(d.getSize());
      case 9: return c.getCreator();
      case 10: return c.getCreatedTimestamp();
      case 11: return c.getUpdatedTimestamp();
      case 12: return d.getExpirationTimestamp();
      case 13: return c.getParentName();
      case 14: return d.getLatestVersionId();
      case 15: return d.getVersionId();
      case 17: return (Comparable) c.getAttributes().get(ACTION_REQUESTED);
      case 18: return (Comparable) c.getAttributes().get(ACTION_REQUESTER);
      case 19: return c.getForum();
      default: return c.getName() == null ? null : c.getName().toLowerCase();
    }
  }

  @SuppressWarnings("unchecked")
  private static ResultPage page(List<Content> items, int start, int batch, Integer column, Integer order) {
    Comparator<Content> byKey = Comparator.comparing(c -> key(c, column), Comparator.nullsFirst(Comparator.naturalOrder()));
    byKey = byKey.thenComparing(Content::getLog);
    items.sort(order != null && order.intValue() == 1 ? byKey.reversed() : byKey);
    int from = Math.min(Math.max(start, 0), items.size());
    int to = batch < 0 ? items.size() : Math.min(items.size(), from + batch);
    ResultPage page = new ResultPage();
    page.setResults(items.subList(from, to).toArray(new Content[0]));
    page.setAvailableItems(items.size());
    return page;
  }

  /* ----------------- Reading items ------------------------ */

  public Content getContent(Long id) throws Exception {
    return read((r, s) -> out(r, s, viewable(r, s, id)));
  }

  public Content[] getContent(Long[] ids) throws Exception {
    return each(ids.length, new Content[0], (r, s, i) -> out(r, s, viewable(r, s, ids[i])));
  }

  public ResultList getContentList(Long[] ids, Integer typeMask) throws Exception {
    checkMask(new ContentFilter(typeMask, null));
    return read((r, s) -> {
      List<Content> found = new ArrayList<Content>();
      for (Long id : ids) {
        found.add(r.item(root(id)));
      }
      ResultList list = new ResultList();
      list.setResults(select(r, s, found, new ContentFilter(typeMask, null), false).toArray(new Content[0]));
      return list;
    });
  }

  private Content version(Repository r, State s, Long id, Integer version) throws Exception {
    Content c = viewable(r, s, id);
    List<Content> versions = r.versions(c.getId());
    int n = version == null || VERSION_CURRENT.equals(version) ? versions.size() - 1
        : VERSION_ORIGINAL.equals(version) ? 0 : version.intValue();
    if (n < 0 || n >= versions.size()) {
      throw new InvalidVersionException("Content " + id + " has no version " + version);
    }
    return out(r, s, versions.get(n));
  }

  public Content getVersion(Long id, Integer version) throws Exception {
    return read((r, s) -> version(r, s, id, version));
  }

  public Content[] getVersions(Long id, Integer[] versions) throws Exception {
    return each(versions.length, new Content[0], (r, s, i) -> version(r, s, id, versions[i]));
  }

  public Content[] getVersions(Long[] ids, Integer version) throws Exception {
    return each(ids.length, new Content[0], (r, s, i) -> version(r, s, ids[i], version));
  }

  public Long getVersionId(Long id, Integer version) throws Exception {
    return getVersion(id, version).getLog();
  }

  public ResultPage getAllVersionsPaging(Long id, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder) throws Exception {
    return read((r, s) -> {
      List<Content> versions = new ArrayList<Content>();
      for (Content v : r.versions(viewable(r, s, id).getId())) {
        versions.add(out(r, s, v));
      }
      return page(versions, startIndex, batchSize, sortColumn, sortOrder);
    });
  }

  public Long getIdByUuid(String uuid) throws Exception {
    return read((r, s) -> {
      Content c = r.item(uuid);
      return c == null ? null : c.getId();
    });
  }

  public Long getIdByPath(Long folderId, String name) throws Exception {
    return read((r, s) -> {
      for (Content c : r.children(find(r, folderId).getId())) {
        if (c.getName() != null && c.getName().equals(name)) {
          return c.getId();
        }
      }
      throw new InvalidContentException("No content named " + name + " in " + folderId);
    });
  }

  private String filename(Repository r, State s, Long id) throws Exception {
    Content c = viewable(r, s, id);
    if (!(c instanceof Document)) {
      throw new InvalidContentException("Content " + id + " is not a document");
    }
    return ((Document) c).getInternalFilename();
  }

  public String getInternalFilename(Long id) throws Exception {
    return read((r, s) -> filename(r, s, id));
  }

  public String[] getInternalFilenames(Long[] ids) throws Exception {
    return each(ids.length, new String[0], (r, s, i) -> filename(r, s, ids[i]));
  }

  /**
   * The documents of the version of the item (a document, or the documents in a container),
   * without deactivated ones and, unless asked for, expired ones; with the user's id and the
   * knowledge center's id for the statistics.
   */
  public KnowledgeDocumentsWithData downloadWithData(Long id, Integer version, Boolean includeExpired) throws Exception {
    return write((r, s) -> {
      Content c = version(r, s, id, version);
      if (!active(s, c)) {
        throw new InvalidContentException("Content " + id + " is deactivated");
      }
      List<Content> docs = c instanceof Document ? Arrays.asList(c) : select(r, s, children(r, s, c.getId()), new ContentFilter(TYPE_DOCUMENT), false);
      List<Document> kept = new ArrayList<Document>();
      Timestamp now = new Timestamp(System.currentTimeMillis());
      for (Content d : docs) {
        Timestamp expires = ((Document) d).getExpirationTimestamp();
        if (Boolean.TRUE.equals(includeExpired) || expires == null || expires.after(now)) {
          kept.add((Document) d);
        }
      }
      KnowledgeDocumentsWithData data = new KnowledgeDocumentsWithData();
      data.setDownloadedKnowledgeDocuments(kept.toArray(new Document[0]));
      data.setUserId(userId(s, r, user));
      Content kc = kc(r, c);
      data.setKcid(kc == null ? null : kc.getId());
      return data;
    });
  }

  /* ----------------- Children and listings ------------------------ */

  public boolean hasChildren(Long id) throws Exception {
    return haveChildren(new Long[] { id })[0].booleanValue();
  }

  public Boolean[] haveChildren(Long[] ids) throws Exception {
    return each(ids.length, new Boolean[0], (r, s, i) -> Boolean.valueOf(childTypes(r, s, find(r, ids[i]).getId()) != 0));
  }

  public Integer[] getChildrenTypes(Long[] ids) throws Exception {
    return each(ids.length, new Integer[0], (r, s, i) -> Integer.valueOf(childTypes(r, s, find(r, ids[i]).getId())));
  }

  public ResultPage getChildrenPaging(Long id, ContentFilter filter, Integer modifier, int startIndex, int batchSize, Integer sortColumn,
      Integer sortOrder) throws Exception {
    return read((r, s) -> page(select(r, s, children(r, s, find(r, id).getId()), filter, false), startIndex, batchSize, sortColumn, sortOrder));
  }

  /**
   * The children as getChildrenPaging lists them, and the advertised knowledge centers (visibility
   * bit 1) among the children that the user may not open.
   */
  public ResultPage getAdvertisedChildrenPaging(Long id, ContentFilter filter, Integer modifier, int startIndex, int batchSize,
      Integer sortColumn, Integer sortOrder) throws Exception {
    return read((r, s) -> {
      List<Content> children = children(r, s, find(r, id).getId());
      List<Content> found = select(r, s, children, filter, false);
      for (Content c : children) {
        if (isKc(c) && (c.getVisibility() & 1) != 0 && active(s, c) && level(r, s, c) < 1
            && (filter == null || filter.getTypemask() == null || (c.getType().intValue() & filter.getTypemask().intValue()) != 0)) {
          found.add(out(r, s, c));
        }
      }
      return page(found, startIndex, batchSize, sortColumn, sortOrder);
    });
  }

  public Content[] getParentsFromRoot(Long id, Integer typeMask) throws Exception {
    return read((r, s) -> {
      List<Content> path = path(r, viewable(r, s, id));
      List<Content> parents = new ArrayList<Content>();
      for (int i = path.size() - 1; i > 0; i--) {
        if ((path.get(i).getType().intValue() & typeMask.intValue()) != 0) {
          parents.add(out(r, s, path.get(i)));
        }
      }
      return parents.toArray(new Content[0]);
    });
  }

  public Long[] getAdministratable(Long rootId, ContentFilter filter) throws Exception {
    return read((r, s) -> {
      find(r, rootId);
      List<Long> ids = new ArrayList<Long>();
      for (Content c : select(r, s, under(r, rootId), filter, false)) {
        if (level(r, s, c) >= 3) {
          ids.add(c.getId());
        }
      }
      return ids.toArray(new Long[0]);
    });
  }

  /**
   * The items under the root whose name contains the query, ignoring case.
   */
  public ResultPage queryByRootPaging(Long rootId, String query, ContentFilter filter, int startIndex, int batchSize, Integer sortColumn,
      Integer sortOrder) throws Exception {
    return read((r, s) -> {
      find(r, rootId);
      List<Content> found = new ArrayList<Content>();
      for (Content c : under(r, rootId)) {
        if (c.getName() != null && c.getName().toLowerCase().contains(query == null ? "" : query.toLowerCase())) {
          found.add(c);
        }
      }
      return page(select(r, s, found, filter, false), startIndex, batchSize, sortColumn, sortOrder);
    });
  }

  /**
   * The names (one a line) of the items that the user may see, under the root when one is given,
   * that start with the query, ignoring case; grouped by type when asked.
   */
  public String suggest(String query, int maxItems, SuggestParam[] params, Boolean groupResults, Long rootId) throws Exception {
    return read((r, s) -> {
      List<Content> found = new ArrayList<Content>();
      for (Content c : select(r, s, rootId == null ? r.all() : under(r, rootId), null, false)) {
        if (c.getName() != null && c.getName().toLowerCase().startsWith(query.toLowerCase())) {
          found.add(c);
        }
      }
      Comparator<Content> order = Comparator.comparing(c -> c.getName().toLowerCase());
      found.sort(Boolean.TRUE.equals(groupResults) ? Comparator.comparing(Content::getType).thenComparing(order) : order);
      StringBuilder names = new StringBuilder();
      for (int i = 0; i < Math.min(maxItems, found.size()); i++) {
        names.append(i == 0 ? "" : "\n").append(found.get(i).getName());
      }
      return names.toString();
    });
  }

  /* ----------------- Personal knowledge center ------------------------ */

  /**
   * The user's personal knowledge center: a knowledge center of type 4 in the knowledge root that
   * the user created, private to its creator (visibility bit 8).
   */
  private Content personal(Repository r) throws InvalidPersonalContentException {
    for (Content c : r.children(KNOWLEDGE_ROOT)) {
      if (c.getType().intValue() == TYPE_PERSONAL_KC && user.equals(c.getCreator()) && (c.getVisibility() & CollaborationEngine.PRIVATE_TO_CREATOR) != 0) {
        return c;
      }
    }
    throw new InvalidPersonalContentException("User " + user + " has no personal knowledge center");
  }

  /** The personal knowledge center and the team ones (type 4) that the user is a member of. */
  private List<Content> personalAndTeams(Repository r, State s, ContentFilter filter) throws InvalidPersonalContentException {
    personal(r);
    List<Content> found = new ArrayList<Content>();
    for (Content c : r.children(KNOWLEDGE_ROOT)) {
      if (c.getType().intValue() == TYPE_PERSONAL_KC && (user.equals(c.getCreator()) || Objects.requireNonNullElse(s.member(c.getId(), user), 0) > 0)) {
        found.add(c);
      }
    }
    return select(r, s, found, filter, false);
  }

  public Long getPersonalId() throws Exception {
    return read((r, s) -> personal(r).getId());
  }

  public Content getPersonal() throws Exception {
    return read((r, s) -> out(r, s, personal(r)));
  }

  public Long[] getPersonalAndTeamsIds(ContentFilter filter) throws Exception {
    Content[] found = getPersonalAndTeams(filter);
    Long[] ids = new Long[found.length];
    for (int i = 0; i < found.length; i++) {
      ids[i] = found[i].getId();
    }
    return ids;
  }

  public Content[] getPersonalAndTeams(ContentFilter filter) throws Exception {
    return read((r, s) -> personalAndTeams(r, s, filter).toArray(new Content[0]));
  }

  public ResultPage getPersonalAndTeamsPaging(ContentFilter filter, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws Exception {
    return read((r, s) -> page(personalAndTeams(r, s, filter), startIndex, batchSize, sortColumn, sortOrder));
  }

  /* ----------------- Access and roles ------------------------ */

  /**
   * 1 when the user may view the item, 2 when the user's request for access to its knowledge
   * center is pending, else 0.
   */
  public Integer checkAccess(Long id) throws Exception {
    return checkAccess(new Long[] { id })[0];
  }

  public Integer[] checkAccess(Long[] ids) throws Exception {
    return each(ids.length, new Integer[0], (r, s, i) -> {
      Content c = find(r, ids[i]);
      Content kc = kc(r, c);
      return Integer.valueOf(level(r, s, c) >= 1 ? 1 : kc != null && Integer.valueOf(0).equals(s.member(kc.getId(), user)) ? 2 : 0);
    });
  }

  public Integer getAccessLevel(Long id, Integer typeMask) throws Exception {
    return read((r, s) -> {
      for (Content c : path(r, find(r, id))) {
        if ((c.getType().intValue() & typeMask.intValue()) != 0) {
          return Integer.valueOf(level(r, s, c));
        }
      }
      return Integer.valueOf(0);
    });
  }

  private Boolean[] atLeast(Long[] ids, int level) throws Exception {
    return each(ids.length, new Boolean[0], (r, s, i) -> Boolean.valueOf(level(r, s, find(r, ids[i])) >= level));
  }

  public Boolean[] canView(Long[] ids) throws Exception {
    return atLeast(ids, 1);
  }

  public boolean canEdit(Long id) throws Exception {
    return atLeast(new Long[] { id }, 2)[0].booleanValue();
  }

  public Boolean[] canEdit(Long[] ids) throws Exception {
    return atLeast(ids, 2);
  }

  public Boolean[] canAdministrate(Long[] ids) throws Exception {
    return atLeast(ids, 3);
  }

  /** One (empty) role set per item; the beans carry no roles. */
  public ContentRoleSet[] getRoleSets(Long[] ids) throws Exception {
    return each(ids.length, new ContentRoleSet[0], (r, s, i) -> find(r, ids[i]) == null ? null : new ContentRoleSet());
  }

  /**
   * The item's role map; RM_AGGREGATE adds the administrators of its containers.
   */
  public ContentRoleMap getRoleMap(Long id, Integer kind) throws Exception {
    return read((r, s) -> {
      Content c = viewable(r, s, id);
      ContentRoleMap map = roleMap(s, c);
      if (RM_AGGREGATE.equals(kind)) {
        for (Content x : path(r, c)) {
          map.addAdministrators(roleMap(s, x).getAdministrators());
        }
      }
      return map;
    });
  }

  public void setRoleMap(Long id, ContentRoleMap roleMap, Boolean applyToChildren) throws Exception {
    write((r, s) -> {
      Content c = find(r, id);
      need(r, s, c, 3);
      List<Content> items = Boolean.TRUE.equals(applyToChildren) ? under(r, c.getId()) : new ArrayList<Content>();
      items.add(c);
      for (Content x : items) {
        s.roleMaps.put(x.getId(), (ContentRoleMap) SerializationUtils.clone(roleMap));
      }
      return null;
    });
  }

  /** The role maps of the items; null for an item that is not there or that the user may not see. */
  public ContentRoleMap[] getRoleMaps(Boolean includeDeleted, Long... ids) throws Exception {
    return each(ids.length, new ContentRoleMap[0], (r, s, i) -> {
      Content c = ids[i] == null ? null : r.item(ids[i]);
      return c == null || level(r, s, c) < 1 ? null : roleMap(s, c);
    });
  }

  public String[] getPendingUsers(Long id) throws Exception {
    return read((r, s) -> {
      List<String> users = new ArrayList<String>();
      s.members.getOrDefault(find(r, id).getId(), new HashMap<String, Integer>()).forEach((name, level) -> {
        if (level.intValue() == 0) {
          users.add(name);
        }
      });
      return users.toArray(new String[0]);
    });
  }

  /* ----------------- Favorites ------------------------ */

  public Boolean[] areFavorites(Long[] ids) throws Exception {
    return each(ids.length, new Boolean[0], (r, s, i) -> Boolean.valueOf(s.favoritesOf(user).contains(find(r, ids[i]).getId())));
  }

  public PendingAccess addFavorite(Long id) throws Exception {
    return addFavorites(new Long[] { id });
  }

  /**
   * Adds the items to the favorites; a knowledge center the user may not open is a request for
   * access, granted at once where its security bit 2 is set, else left pending (and listed).
   */
  public PendingAccess addFavorites(Long[] ids) throws Exception {
    return write((r, s) -> {
      List<Long> pending = new ArrayList<Long>();
      for (Long id : ids) {
        Content c = find(r, id);
        if (level(r, s, c) < 1) {
          if (!isKc(c)) {
            throw new InvalidContentException(user + " may not see content " + id);
          }
          boolean granted = (c.getSecurity() & 2) != 0;
          s.members(c.getId()).put(user, Integer.valueOf(granted ? 1 : 0));
          if (!granted) {
            pending.add(c.getId());
            continue;
          }
        }
        s.favorites(user).add(c.getId());
      }
      PendingAccess access = new PendingAccess();
      access.setId(pending.toArray(new Long[0]));
      return access;
    });
  }

  public void removeFavorite(Long id) throws Exception {
    removeFavorites(new Long[] { id });
  }

  public void removeFavorites(Long[] ids) throws Exception {
    write((r, s) -> {
      for (Long id : ids) {
        s.favorites(user).remove(find(r, id).getId());
      }
      return null;
    });
  }

  private void favoritesForUsers(Long id, String[] usernames, boolean add) throws Exception {
    write((r, s) -> {
      Content c = find(r, id);
      need(r, s, c, 3);
      for (String name : usernames) {
        if (add) {
          s.favorites(name).add(c.getId());
        } else {
          s.favorites(name).remove(c.getId());
        }
      }
      return null;
    });
  }

  public void addFavoriteForUsers(Long id, String[] usernames) throws Exception {
    favoritesForUsers(id, usernames, true);
  }

  public void removeFavoriteForUsers(Long id, String[] usernames) throws Exception {
    favoritesForUsers(id, usernames, false);
  }

  public Long[] cleanseFavorites() throws Exception {
    return write((r, s) -> {
      List<Long> dropped = new ArrayList<Long>();
      for (Long id : s.favoritesOf(user)) {
        Content c = r.item(id);
        if (c == null || level(r, s, c) < 1) {
          dropped.add(id);
        }
      }
      s.favorites(user).removeAll(dropped);
      return dropped.toArray(new Long[0]);
    });
  }

  private List<Content> favorites(Repository r, State s) {
    List<Content> found = new ArrayList<Content>();
    for (Long id : s.favoritesOf(user)) {
      found.add(r.item(id));
    }
    return found;
  }

  public ResultPage getFavoritesByRootPaging(Long rootId, ContentFilter filter, Boolean directChildrenOnly, int startIndex, int batchSize,
      Integer sortColumn, Integer sortOrder) throws Exception {
    return read((r, s) -> {
      Long top = find(r, rootId).getId();
      Set<Long> under = new HashSet<Long>();
      for (Content c : Boolean.TRUE.equals(directChildrenOnly) ? r.children(top) : under(r, top)) {
        under.add(c.getId());
      }
      List<Content> found = new ArrayList<Content>();
      for (Content c : favorites(r, s)) {
        if (c != null && under.contains(c.getId())) {
          found.add(c);
        }
      }
      return page(select(r, s, found, filter, false), startIndex, batchSize, sortColumn, sortOrder);
    });
  }

  /**
   * The ids of the user's tracked items (the favorites that the user may see) of the followed
   * datatypes (all when null), after the bookmark, by id.
   */
  public ResultPageWithBookmark getTrackedItems(IdBookmark bookmark, int batchSize, long[] followedItemTypeIds) throws Exception {
    return tracked(bookmark, batchSize, (r, c) -> {
      if (followedItemTypeIds == null) {
        return true;
      }
      Long datatype = ContentType.getDatatypeId(c);
      return Arrays.stream(followedItemTypeIds).anyMatch(t -> t == datatype.longValue());
    });
  }

  /**
   * The ids of the user's tracked items under any of the given containers, after the bookmark.
   */
  public ResultPageWithBookmark getTrackedItemsByRoot(IdBookmark bookmark, int batchSize, long[] folderPath) throws Exception {
    return tracked(bookmark, batchSize,
        (r, c) -> path(r, c).stream().skip(1).anyMatch(x -> Arrays.stream(folderPath).anyMatch(p -> p == x.getId().longValue())));
  }

  private interface Test {
    boolean test(Repository r, Content c);
  }

  private ResultPageWithBookmark tracked(IdBookmark bookmark, int batchSize, Test test) throws Exception {
    return read((r, s) -> {
      TreeSet<Long> ids = new TreeSet<Long>();
      for (Content c : select(r, s, favorites(r, s), null, false)) {
        if (test.test(r, c) && (bookmark == null || bookmark.getLastId() == null || c.getId().longValue() > bookmark.getLastId().longValue())) {
          ids.add(c.getId());
        }
      }
      List<Long> batch = new ArrayList<Long>(ids).subList(0, Math.min(ids.size(), Math.max(batchSize, 0)));
      ResultPageWithBookmark page = new ResultPageWithBookmark();
      page.setResults(batch.toArray(new Long[0]));
      page.setAvailableItems(ids.size());
      page.setBookmark(batch.isEmpty() ? bookmark : new IdBookmark(batch.get(batch.size() - 1)));
      return page;
    });
  }

  /* ----------------- Creating and changing items ------------------------ */

  private void checkName(Repository r, State s, Content c, Long parent, Integer unique) throws InsufficientNameUniquenessException {
    if (unique != null && unique.intValue() != UNIQUE_NONE.intValue()) {
      for (Content sibling : r.children(parent)) {
        if (!sibling.getId().equals(c.getId()) && active(s, sibling) && sibling.getName() != null && sibling.getName().equalsIgnoreCase(c.getName())) {
          throw new InsufficientNameUniquenessException("The name " + c.getName() + " is taken in " + parent);
        }
      }
    }
  }

  /** Whether the item's documents count toward their creator's space. */
  private static boolean counted(Repository r, Content c) {
    Content kc = kc(r, c);
    return kc != null && (kc.getVisibility() & CollaborationEngine.PRIVATE_TO_CREATOR) != 0;
  }

  private static long usage(Repository r, String name) {
    long bytes = 0;
    for (Content c : r.all()) {
      if (c instanceof Document && name.equals(c.getCreator()) && counted(r, c)) {
        Set<String> files = new HashSet<String>();
        for (Content v : r.versions(c.getId())) {
          bytes += files.add(((Document) v).getInternalFilename()) ? ((Document) v).getSize() : 0;
        }
      }
    }
    return bytes;
  }

  private static Approval approval(Repository r, State s, List<Long> ids, List<Long> pending) {
    Approval approval = new Approval();
    approval.setId(ids.toArray(new Long[0]));
    approval.setPendingId(pending.toArray(new Long[0]));
    approval.setPendingLogId(pending.toArray(new Long[0]));
    List<String> names = new ArrayList<String>();
    Set<String> approvers = new LinkedHashSet<String>();
    for (Long id : pending) {
      Content c = r.item(id);
      names.add(c.getName());
      Content kc = kc(r, c);
      approvers.addAll(Arrays.asList(roleMap(s, kc).getAdministrators()));
    }
    approval.setPendingName(names.toArray(new String[0]));
    approval.setApproverUsers(approvers.toArray(new String[0]));
    approval.setApproverGroups(new Long[0]);
    return approval;
  }

  /**
   * Creates the items in their parents (a personal knowledge center in the knowledge root may be
   * created by anyone); a document gets its internal file name. Changes that need approval are
   * created and listed as pending too.
   */
  public Approval createApproval(Content[] contents, Integer unique) throws Exception {
    return write((r, s) -> {
      List<Long> ids = new ArrayList<Long>();
      List<Long> pending = new ArrayList<Long>();
      for (Content in : contents) {
        Content parent = find(r, in.getParent());
        if (!isContainer(parent)) {
          throw new InvalidContentException("Content " + in.getParent() + " holds no content");
        }
        boolean approve = needsApproval(r, s, parent);
        if (!(in.getType().intValue() == TYPE_PERSONAL_KC && KNOWLEDGE_ROOT.equals(parent.getId()))) {
          need(r, s, parent, 2);
        }
        if (in.getUuid() != null && r.item(in.getUuid()) != null) {
          throw new DuplicateUuidException("The uuid " + in.getUuid() + " is taken");
        }
        checkName(r, s, in, parent.getId(), unique);
        Content c = clone(in);
        c.setId(Long.valueOf(r.nextId()));
        c.setParent(parent.getId());
        c.setCreator(user);
        c.setCreatedTimestamp(null);
        c.setUpdatedTimestamp(null);
        if (c instanceof Document) {
          Document d = (Document) c;
          if (!admin() && counted(r, parent) && usage(r, user) >= getUserSpaceAvailable()) {
            throw new StorageLimitException(user + " has no space left");
          }
          d.setInternalFilename(fileOf(c.getId(), d.getExtension()).getPath());
          d.setFileSystemId(null);
        }
        ids.add(r.add(c));
        if (approve) {
          s.pending.put(c.getId(), new String[] { "create", user });
          pending.add(c.getId());
        }
      }
      return approval(r, s, ids, pending);
    });
  }

  public Approval createApproval(Content content, Integer unique) throws Exception {
    return createApproval(new Content[] { content }, unique);
  }

  public Long[] create(Content[] contents, Integer unique) throws Exception {
    return createApproval(contents, unique).getId();
  }

  public Long create(Content content, Integer unique) throws Exception {
    return create(new Content[] { content }, unique)[0];
  }

  private Long addVersion(Repository r, State s, Content in, Integer unique) throws Exception {
    Content current = current(r, in.getId());
    need(r, s, current, 2);
    checkName(r, s, in, current.getParent(), unique);
    Content v = clone(in);
    v.setParent(current.getParent());
    v.setCreator(current.getCreator());
    v.setCreatedTimestamp(current.getCreatedTimestamp());
    v.setUpdatedTimestamp(null);
    boolean allocate = v instanceof Document && ALLOCATE_FSID.equals(((Document) v).getFileSystemId());
    if (v instanceof Document && !allocate) {
      ((Document) v).setInternalFilename(((Document) current).getInternalFilename());
    }
    Long log = r.addVersion(v);
    if (allocate) {
      Document d = (Document) r.item(log);
      d.setInternalFilename(fileOf(log, d.getExtension()).getPath());
      d.setFileSystemId(null);
      d.setSize(0);
      r.put(d);
    }
    return log;
  }

  /**
   * Makes each bean the new current version of its item; a document keeps the file of the version
   * before unless the bean asks for new storage (ALLOCATE_FSID). The approval lists the new version
   * content ids.
   */
  public Approval createVersion(Content[] contents, Integer unique) throws Exception {
    return write((r, s) -> {
      List<Long> ids = new ArrayList<Long>();
      List<Long> pending = new ArrayList<Long>();
      for (Content in : contents) {
        Long log = addVersion(r, s, in, unique);
        ids.add(log);
        if (needsApproval(r, s, r.item(log))) {
          s.pending.put(log, new String[] { "version", user });
          pending.add(log);
        }
      }
      return approval(r, s, ids, pending);
    });
  }

  public Approval createVersion(Content content, Integer unique) throws Exception {
    return createVersion(new Content[] { content }, unique);
  }

  /**
   * Makes the data of the transient document the new current version of the document, and deletes
   * the transient document.
   */
  public void createVersionFromTransient(Long contentId, Long transientId, Integer unique) throws Exception {
    write((r, s) -> {
      Content t = find(r, transientId);
      if (!(t instanceof Document) || !Boolean.TRUE.equals(t.getAttributes().get(ExtendedContentService.TRANSIENT_DOCUMENT))) {
        throw new InvalidTransientDocumentException();
      }
      Document current = (Document) current(r, contentId);
      if (needsApproval(r, s, current)) {
        throw new ApprovalNeededException();
      }
      current.setExtension(((Document) t).getExtension());
      current.setSize(((Document) t).getSize());
      current.setFileSystemId(ALLOCATE_FSID);
      Long log = addVersion(r, s, current, unique);
      Document v = (Document) r.item(log);
      v.setSize(((Document) t).getSize());
      r.put(v);
      Files.copy(new File(((Document) t).getInternalFilename()).toPath(), new File(v.getInternalFilename()).toPath(), StandardCopyOption.REPLACE_EXISTING);
      for (String file : remove(r, s, Arrays.asList(t), new Removed()).files) {
        Files.deleteIfExists(new File(file).toPath());
      }
      return null;
    });
  }

  /**
   * Creates the items whose uuid is new and makes the others a new version of the item with their
   * uuid; returns the item ids.
   */
  public Long[] importContent(Content[] contents, Integer unique) throws Exception {
    return write((r, s) -> {
      Long[] ids = new Long[contents.length];
      for (int i = 0; i < contents.length; i++) {
        Content existing = contents[i].getUuid() == null ? null : r.item(contents[i].getUuid());
        if (existing == null) {
          ids[i] = create(contents[i], unique);
        } else {
          Content v = clone(contents[i]);
          v.setId(existing.getId());
          addVersion(r, s, v, unique);
          ids[i] = existing.getId();
        }
      }
      return ids;
    });
  }

  /**
   * Checks the items as importContent would take them: 0 for one it would create, 1 for one it
   * would update.
   */
  public Integer[] importValidate(Content[] contents) throws Exception {
    return each(contents.length, new Integer[0], (r, s, i) -> {
      Content existing = contents[i].getUuid() == null ? null : r.item(contents[i].getUuid());
      need(r, s, existing != null ? existing : find(r, contents[i].getParent()), 2);
      return Integer.valueOf(existing == null ? 0 : 1);
    });
  }

  /**
   * Writes the columns of each bean to the version it stands for (its log, else its id).
   */
  public void updateFields(Content[] contents, Integer[] columns, Integer unique) throws Exception {
    write((r, s) -> {
      for (Content in : contents) {
        Content c = find(r, in.getLog() != null && r.item(in.getLog()) != null ? in.getLog() : in.getId());
        need(r, s, c, 2);
        Document d = c instanceof Document ? (Document) c : new Document();
        Document from = in instanceof Document ? (Document) in : new Document();
        for (Integer column : columns) {
          switch (column.intValue()) {
            case 1: c.setName(in.getName()); checkName(r, s, c, c.getParent(), unique); break;
            case 2: c.setDescription(in.getDescription()); break;
            case 3: c.setType(in.getType()); break;
            case 4: c.setVisibility(in.getVisibility()); break;
            case 5: c.setSecurity(in.getSecurity()); break;
            case 6: c.setAttributes(new HashMap<String, Object>(in.getAttributes())); break;
            case 7: d.setExtension(from.getExtension()); break;
            case 8: d.setSize(from.getSize()); break;
            case 9: c.setCreator(in.getCreator()); break;
            case 12: d.setExpirationTimestamp(from.getExpirationTimestamp()); break;
            case 19: c.setForum(in.getForum()); break;
            default: throw new IllegalArgumentException("Column " + column + " cannot be updated");
          }
        }
        c.setUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
        r.put(c);
      }
      return null;
    });
  }

  public void updateFields(Content content, Integer[] columns, Integer unique) throws Exception {
    updateFields(new Content[] { content }, columns, unique);
  }

  /* ----------------- Moving and linking ------------------------ */

  public void move(Long[] ids, Long newParentId) throws Exception {
    write((r, s) -> {
      Content parent = find(r, newParentId);
      if (!isContainer(parent)) {
        throw new InvalidContentException("Content " + newParentId + " holds no content");
      }
      need(r, s, parent, 2);
      for (Long id : ids) {
        Content c = current(r, id);
        need(r, s, c, 2);
        for (Content x : path(r, parent)) {
          if (x.getId().equals(c.getId())) {
            throw new IllegalRecursionException("Content " + id + " cannot move into itself");
          }
        }
        for (Content v : r.versions(c.getId())) {
          v.setParent(parent.getId());
          r.put(v);
        }
      }
      return null;
    });
  }

  public void move(Long id, Long newParentId) throws Exception {
    move(new Long[] { id }, newParentId);
  }

  public void addLinks(Long folderId, Long[] ids) throws Exception {
    write((r, s) -> {
      Content folder = find(r, folderId);
      if (folder.getType().intValue() != TYPE_FOLDER) {
        throw new InvalidContentException("Content " + folderId + " is not a folder");
      }
      need(r, s, folder, 2);
      for (Long id : ids) {
        Content doc = viewable(r, s, id);
        if (!(doc instanceof Document)) {
          throw new InvalidContentException("Content " + id + " is not a document");
        }
        if (!folder.getId().equals(doc.getParent())) {
          s.links.computeIfAbsent(folder.getId(), k -> new LinkedHashSet<Long>()).add(doc.getId());
        }
      }
      return null;
    });
  }

  public void removeLinks(Long folderId, Long[] ids) throws Exception {
    write((r, s) -> {
      Content folder = find(r, folderId);
      need(r, s, folder, 2);
      s.links.getOrDefault(folder.getId(), new LinkedHashSet<Long>()).removeAll(Arrays.asList(ids));
      return null;
    });
  }

  /* ----------------- Deleting and deactivating ------------------------ */

  /** The items and files that a delete removed, for the Deleted arrays. */
  private static final class Removed {
    final List<Long> ids = new ArrayList<Long>();
    final List<Long> types = new ArrayList<Long>();
    final List<Long> subtypes = new ArrayList<Long>();
    final List<String> names = new ArrayList<String>();
    final List<String> files = new ArrayList<String>();

    void add(Content c, String file) {
      ids.add(c.getId());
      types.add(Long.valueOf(c.getType().longValue()));
      subtypes.add(c.getSubtype() == null ? null : Long.valueOf(c.getSubtype().longValue()));
      names.add(c.getName());
      files.add(file);
    }

    <T extends com.torneno.content.Deleted> T fill(T deleted) {
      deleted.setId(ids.toArray(new Long[0]));
      deleted.setType(types.toArray(new Long[0]));
      deleted.setSubtype(subtypes.toArray(new Long[0]));
      deleted.setName(names.toArray(new String[0]));
      deleted.setFilename(files.toArray(new String[0]));
      return deleted;
    }
  }

  /** Removes the items with all their versions and what the state holds of them. */
  private static Removed remove(Repository r, State s, List<Content> items, Removed removed) {
    for (Content c : items) {
      List<Content> versions = r.versions(c.getId());
      Set<String> files = new LinkedHashSet<String>();
      for (Content v : versions) {
        files.add(v instanceof Document ? ((Document) v).getInternalFilename() : null);
        forget(s, v.getLog());
      }
      for (String file : files) {
        removed.add(c, file);
      }
      forget(s, c.getId());
      r.remove(c.getId(), false);
    }
    return removed;
  }

  private static void forget(State s, Long id) {
    s.roleMaps.remove(id);
    s.members.remove(id);
    s.links.remove(id);
    s.inactive.remove(id);
    s.pending.remove(id);
    s.favorites.values().forEach(f -> f.remove(id));
    s.links.values().forEach(l -> l.remove(id));
  }

  /** Removes one version (not the last one), with its file unless another version shares it. */
  private static void removeVersion(Repository r, State s, Content v, Removed removed) {
    String file = v instanceof Document ? ((Document) v).getInternalFilename() : null;
    r.remove(v.getLog(), true);
    for (Content other : r.versions(v.getId())) {
      file = other instanceof Document && Objects.equals(file, ((Document) other).getInternalFilename()) ? null : file;
    }
    s.inactive.remove(v.getLog());
    s.pending.remove(v.getLog());
    removed.add(v, file);
  }

  private List<Content> withChildren(Repository r, Content c, Boolean deleteChildren) throws HasChildrenException {
    List<Content> items = under(r, c.getId());
    if (!items.isEmpty() && !Boolean.TRUE.equals(deleteChildren)) {
      throw new HasChildrenException("Content " + c.getId() + " has children");
    }
    items.add(0, c);
    return items;
  }

  /**
   * Deletes the items (with their children when asked), or asks for approval where the change
   * needs it; reports the files of the deleted documents.
   */
  public ExtendedApproval deleteExtended(Long[] ids, Boolean deleteChildren) throws Exception {
    return write((r, s) -> {
      List<Content> now = new ArrayList<Content>();
      List<Long> deleted = new ArrayList<Long>();
      List<Long> pending = new ArrayList<Long>();
      for (Long id : ids) {
        Content c = current(r, id);
        List<Content> items = withChildren(r, c, deleteChildren);
        if (needsApproval(r, s, c)) {
          need(r, s, c, 2);
          s.pending.put(c.getId(), new String[] { "delete", user });
          pending.add(c.getId());
        } else {
          need(r, s, c, 3);
          now.addAll(items);
          deleted.add(c.getId());
        }
      }
      ExtendedApproval result = remove(r, s, now, new Removed()).fill(new ExtendedApproval());
      result.setApproval(approval(r, s, deleted, pending));
      return result;
    });
  }

  private List<Content> versions(Repository r, State s, Long id, Integer[] versions) throws Exception {
    List<Content> found = new ArrayList<Content>();
    for (Integer version : versions) {
      found.add(version(r, s, id, version));
    }
    return found;
  }

  /**
   * Deletes the versions of the item (the item, when they are all of its versions), or asks for
   * approval; reports the files that no other version uses.
   */
  public ExtendedApproval deleteVersionsExtended(Long id, Integer[] versions, Boolean deleteChildren) throws Exception {
    return write((r, s) -> {
      Content c = current(r, id);
      List<Content> doomed = versions(r, s, id, versions);
      Set<Long> logs = new HashSet<Long>();
      doomed.forEach(v -> logs.add(v.getLog()));
      boolean all = logs.size() == r.versions(c.getId()).size();
      List<Long> done = new ArrayList<Long>(logs);
      List<Long> pending = new ArrayList<Long>();
      Removed removed = new Removed();
      if (needsApproval(r, s, c)) {
        need(r, s, c, 2);
        for (Long log : all ? Arrays.asList(c.getId()) : logs) {
          s.pending.put(log, new String[] { all ? "delete" : "deleteVersion", user });
          pending.add(log);
        }
        done.clear();
      } else {
        need(r, s, c, 3);
        if (all) {
          remove(r, s, withChildren(r, c, deleteChildren), removed);
        } else {
          for (Content v : doomed) {
            removeVersion(r, s, r.item(v.getLog()), removed);
          }
        }
      }
      ExtendedApproval result = removed.fill(new ExtendedApproval());
      result.setApproval(approval(r, s, done, pending));
      return result;
    });
  }

  private void setInactive(Repository r, State s, List<Content> items, boolean inactive) throws InvalidContentException {
    for (Content c : items) {
      if (level(r, s, c) < 2) {
        throw new InvalidContentException(user + " may not change content " + c.getId());
      }
      if (inactive) {
        s.inactive.add(c.getLog());
      } else {
        r.versions(c.getId()).forEach(v -> s.inactive.remove(v.getLog()));
        s.inactive.remove(c.getId());
      }
    }
  }

  public void deactivate(Long[] ids, Boolean deactivateChildren) throws Exception {
    write((r, s) -> {
      for (Long id : ids) {
        Content c = current(r, id);
        setInactive(r, s, withChildren(r, c, deactivateChildren), true);
        s.inactive.add(c.getId());
      }
      return null;
    });
  }

  public void deactivate(Long id, Boolean deactivateChildren) throws Exception {
    deactivate(new Long[] { id }, deactivateChildren);
  }

  public void deactivateVersions(Long id, Integer[] versions, Boolean deactivateChildren) throws Exception {
    write((r, s) -> {
      setInactive(r, s, versions(r, s, id, versions), true);
      return null;
    });
  }

  public void reactivate(Long id) throws Exception {
    write((r, s) -> {
      setInactive(r, s, Arrays.asList(current(r, id)), false);
      return null;
    });
  }

  public Long[] getMyInactiveIds() throws Exception {
    return read((r, s) -> {
      List<Long> ids = new ArrayList<Long>();
      for (Content c : r.all()) {
        if (user.equals(c.getCreator()) && !active(s, c)) {
          ids.add(c.getId());
        }
      }
      return ids.toArray(new Long[0]);
    });
  }

  public ResultPage getInactivePaging(Long rootId, ContentFilter filter, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws Exception {
    return read((r, s) -> {
      find(r, rootId);
      return page(select(r, s, under(r, rootId), filter, true), startIndex, batchSize, sortColumn, sortOrder);
    });
  }

  /* ----------------- Expiry and approvals ------------------------ */

  private List<Content> expired(Repository r, State s, Long kcId, ContentFilter filter) throws Exception {
    checkMask(filter);
    find(r, kcId);
    List<Content> found = new ArrayList<Content>();
    Timestamp now = new Timestamp(System.currentTimeMillis());
    for (Content c : select(r, s, under(r, kcId), filter, false)) {
      Timestamp expires = c instanceof Document ? ((Document) c).getExpirationTimestamp() : null;
      if (expires != null && expires.before(now)) {
        found.add(c);
      }
    }
    return found;
  }

  public ResultPage getExpiredPaging(Long kcId, Integer expirationCheck, ContentFilter filter, int startIndex, int batchSize, Integer sortColumn,
      Integer sortOrder) throws Exception {
    return read((r, s) -> page(expired(r, s, kcId, filter), startIndex, batchSize, sortColumn, sortOrder));
  }

  public Long[] getExpiredIds(Long kcId, Integer expirationCheck, ContentFilter filter) throws Exception {
    return read((r, s) -> {
      List<Long> ids = new ArrayList<Long>();
      expired(r, s, kcId, filter).forEach(c -> ids.add(c.getId()));
      return ids.toArray(new Long[0]);
    });
  }

  /** The pending changes in the knowledge center (everywhere, for the knowledge root). */
  private List<Content> pending(Repository r, State s, Long kcId) throws InvalidContentException {
    Long top = find(r, kcId).getId();
    List<Content> found = new ArrayList<Content>();
    s.pending.forEach((key, change) -> {
      Content c = r.item(key);
      if (c != null && (KNOWLEDGE_ROOT.equals(top) || path(r, c).stream().anyMatch(x -> x.getId().equals(top)))) {
        c.getAttributes().put(ACTION_REQUESTED, change[0]);
        c.getAttributes().put(ACTION_REQUESTER, change[1]);
        found.add(out(r, s, c));
      }
    });
    return found;
  }

  public ResultPage getPendingPaging(Long kcId, Integer filterType, int startIndex, int batchSize, Integer sortColumn, Integer sortOrder)
      throws Exception {
    return read((r, s) -> page(pending(r, s, kcId), startIndex, batchSize, sortColumn, sortOrder));
  }

  public Content[] getPending(Long kcId, Integer filterType) throws Exception {
    return read((r, s) -> pending(r, s, kcId).toArray(new Content[0]));
  }

  /** Carries out the pending changes with the keys; the approver must administer the knowledge center. */
  private ExtendedApproved approve(Repository r, State s, List<Long> keys) throws InvalidContentException {
    Removed removed = new Removed();
    for (Long key : keys) {
      Content c = r.item(key);
      if (c == null || level(r, s, kc(r, c)) < 3) {
        throw new InvalidContentException(user + " may not approve the change of content " + key);
      }
      String action = s.pending.remove(key)[0];
      if (action.equals("delete")) {
        List<Content> items = under(r, c.getId());
        items.add(0, c);
        remove(r, s, items, removed);
      } else if (action.equals("deleteVersion")) {
        removeVersion(r, s, c, removed);
      }
    }
    ExtendedApproved approved = removed.fill(new ExtendedApproved());
    approved.setApproved(new Approved());
    return approved;
  }

  /**
   * Approves the pending changes of the item (by item id or version content id).
   */
  public ExtendedApproved approveExtended(Long id) throws Exception {
    return write((r, s) -> {
      List<Long> keys = new ArrayList<Long>();
      for (Long key : s.pending.keySet()) {
        Content c = r.item(key);
        if (key.equals(id) || c != null && c.getId().equals(id)) {
          keys.add(key);
        }
      }
      if (keys.isEmpty()) {
        throw new InvalidContentException("Content " + id + " has no pending change");
      }
      return approve(r, s, keys);
    });
  }

  public ExtendedApproved approveVersionExtended(Long id, Integer version) throws Exception {
    return write((r, s) -> {
      Long log = version(r, s, id, version).getLog();
      if (!s.pending.containsKey(log)) {
        throw new InvalidApprovalStateException("Version " + version + " of content " + id + " waits for no approval");
      }
      return approve(r, s, Arrays.asList(log));
    });
  }

  /* ----------------- Storage ------------------------ */

  /**
   * The space allowance of each user in bytes: system property torneno.user.space, default 100 MB.
   */
  public long getUserSpaceAvailable() {
    return Long.getLong("torneno.user.space", 100L * 1024 * 1024).longValue();
  }

  /**
   * The bytes of the files of the user's documents in knowledge centers private to their creator.
   */
  public long getUserSpaceUsage() throws Exception {
    return read((r, s) -> Long.valueOf(usage(r, user))).longValue();
  }

  /* ----------------- Plain stand-ins ------------------------ */

  /**
   * The items that the user may see, as dictionaries: id (a variant of the item's datatype), uuid
   * and the properties asked for, each an item field (name, description, creator) or else the
   * item's attribute of that name (a map becomes a dictionary). Filters, where given: datatype ids,
   * uuids, the folders the items are in, containers the items are under.
   */
  public DictionarySubset getAppianObjects(Long[] typeIds, String[] uuids, Long[] folderIds, Long[] parentIds, Transform[] transforms,
      PagingInfo pagingInfo, Value filter, Criteria criteria, String... properties) throws Exception {
    return read((r, s) -> {
      List<Value<Dictionary>> found = new ArrayList<Value<Dictionary>>();
      for (Content c : select(r, s, r.all(), null, false)) {
        Long datatype = ContentType.getDatatypeId(c);
        Type<?> type;
        try {
          type = Type.getType(datatype);
        } catch (IllegalArgumentException e) {
          continue;
        }
        if (typeIds != null && !Arrays.asList(typeIds).contains(datatype) || uuids != null && !Arrays.asList(uuids).contains(c.getUuid())
            || folderIds != null && !Arrays.asList(folderIds).contains(c.getParent())
            || parentIds != null && path(r, c).stream().skip(1).noneMatch(x -> Arrays.asList(parentIds).contains(x.getId()))) {
          continue;
        }
        List<String> names = new ArrayList<String>(Arrays.asList("id", "uuid"));
        List<Value<?>> values = new ArrayList<Value<?>>();
        values.add(Type.VARIANT.valueOf(new Variant(type.valueOf(c.getId()))));
        values.add(Type.STRING.valueOf(c.getUuid()));
        for (String p : properties) {
          if (!names.contains(p)) {
            names.add(p);
            values.add(toValue(p.equals("name") ? c.getName() : p.equals("description") ? c.getDescription()
                : p.equals("creator") ? c.getCreator() : c.getAttributes().get(p)));
          }
        }
        found.add(Type.DICTIONARY.valueOf(new Dictionary(names.toArray(new String[0]), values.toArray(new Value<?>[0]))));
      }
      @SuppressWarnings("unchecked")
      Value<Dictionary>[] array = found.toArray(new Value[0]);
      return new DictionarySubset(array);
    });
  }

  private static Value<?> toValue(Object o) {
    if (o instanceof Map) {
      List<String> names = new ArrayList<String>();
      List<Value<?>> values = new ArrayList<Value<?>>();
      ((Map<?, ?>) o).forEach((k, v) -> {
        names.add(String.valueOf(k));
        values.add(toValue(v));
      });
      return Type.DICTIONARY.valueOf(new Dictionary(names.toArray(new String[0]), values.toArray(new Value<?>[0])));
    }
    return o instanceof Integer ? Type.INTEGER.valueOf(o) : o == null ? Type.NULL.valueOf(null) : Type.STRING.valueOf(String.valueOf(o));
  }

  /**
   * Loads the properties file into the state (under its name) and hands back its entries as
   * "key=value", sorted, as many as outcomeParams holds; false when there is no such file.
   */
  public boolean loadProperties(String propertyDir, String propertyFileName, String[] outcomeParams) throws Exception {
    File file = new File(propertyDir, propertyFileName);
    if (!file.isFile()) {
      return false;
    }
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    }
    HashMap<String, String> entries = new HashMap<String, String>();
    properties.stringPropertyNames().forEach(k -> entries.put(k, properties.getProperty(k)));
    write((r, s) -> s.properties.put(propertyFileName, entries));
    List<String> lines = new ArrayList<String>();
    new TreeSet<String>(entries.keySet()).forEach(k -> lines.add(k + "=" + entries.get(k)));
    for (int i = 0; outcomeParams != null && i < Math.min(outcomeParams.length, lines.size()); i++) {
      outcomeParams[i] = lines.get(i);
    }
    return true;
  }

  /** Counts the registered objects of the kind; returns how many are registered in all. */
  private int register(String kind, int count) throws Exception {
    return write((r, s) -> s.registered.merge(kind, Integer.valueOf(count), Integer::sum)).intValue();
  }

  /** Counts the registered datatypes and records the deleted type ids. */
  public int registerTypes(Datatype[] datatypes, Long[] deletedTypeIds) throws Exception {
    write((r, s) -> s.deletedTypeIds.addAll(deletedTypeIds == null ? new ArrayList<Long>() : Arrays.asList(deletedTypeIds)));
    return register("types", datatypes.length);
  }

  public int registerRules(Rule[] rules) throws Exception {
    return register("rules", rules.length);
  }

  public int registerRules(PublishedRule[] rules) throws Exception {
    return register("publishedRules", rules.length);
  }

  /** Records the rules as caught up. */
  public CaughtupRules catchupMissingRules(Long[] ruleIds) throws Exception {
    write((r, s) -> s.caughtUpRules.addAll(Arrays.asList(ruleIds)));
    LOG.debug("Caught up rules " + Arrays.toString(ruleIds));
    return new CaughtupRules();
  }
}
