/*
 * Stand-in for the store of the platform servers: the one shared state of all engine stand-ins
 * (content items with their versions, and a named section of state per stand-in), kept in the data
 * directory (system property torneno.data.dir, default target/torneno-data), so that separate
 * programs see one repository.
 */
package com.torneno.engine;

import com.torneno.suiteapi.content.Content;

import org.apache.commons.lang.SerializationUtils;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The shared state. Every access runs through {@link #read} or {@link #write} under one lock; a
 * write is saved when it ends, and the state is read again when its file changed on disk. Items are
 * handed out as copies: a caller's change reaches the state only through {@link #put}.
 */
public final class Repository implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(Repository.class);
  private static final String FILE = "repository.ser";

  private static Repository current;
  private static File loadedFrom;
  private static long loadedStamp;
  private static int depth;

  /** Each item's versions, oldest first, by item id. */
  private final Map<Long, List<Content>> items = new TreeMap<Long, List<Content>>();
  /** The item id of each version's content id. */
  private final Map<Long, Long> versionOwner = new HashMap<Long, Long>();
  private final Map<String, Serializable> sections = new HashMap<String, Serializable>();
  private long nextId = 1;
  private transient boolean dirty;

  private Repository() {
  }

  /**
   * The data directory of the current state (created if missing).
   */
  public static File dataDir() {
    File dir = new File(System.getProperty("torneno.data.dir", "target/torneno-data"));
    dir.mkdirs();
    return dir;
  }

  /**
   * Runs a reading access to the state.
   */
  public static synchronized <T> T read(Function<Repository, T> access) {
    return run(access, false);
  }

  /**
   * Runs an access that changes the state, and saves the state when the outermost access ends
   * (also when it throws, since a change may be made before the failure).
   */
  public static synchronized <T> T write(Function<Repository, T> access) {
    return run(access, true);
  }

  private static <T> T run(Function<Repository, T> access, boolean write) {
    if (depth == 0) {
      load();
    }
    depth++;
    try {
      return access.apply(current);
    } finally {
      current.dirty |= write;
      if (--depth == 0 && current.dirty) {
        save();
      }
    }
  }

  private static void load() {
    File file = new File(dataDir(), FILE);
    long stamp = file.isFile() ? file.lastModified() + 31 * file.length() : -1;
    if (current != null && file.equals(loadedFrom) && stamp == loadedStamp) {
      return;
    }
    loadedFrom = file;
    if (stamp == -1) {
      current = new Repository();
      current.dirty = true;
      SystemContent.create(current);
      return;
    }
    try (InputStream in = new FileInputStream(file); ObjectInputStream objects = new ObjectInputStream(in)) {
      current = (Repository) objects.readObject();
      loadedStamp = stamp;
    } catch (IOException | ClassNotFoundException e) {
      throw new IllegalStateException("Cannot read the repository " + file, e);
    }
  }

  private static void save() {
    File file = new File(dataDir(), FILE);
    File temp = new File(file.getPath() + ".tmp");
    try (OutputStream out = new FileOutputStream(temp); ObjectOutputStream objects = new ObjectOutputStream(out)) {
      objects.writeObject(current);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot write the repository " + file, e);
    }
    try {
      Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot write the repository " + file, e);
    }
    current.dirty = false;
    loadedFrom = file;
    loadedStamp = file.lastModified() + 31 * file.length();
    LOG.debug("Saved the repository to " + file);
  }

  /**
   * The named section of state, created with the supplier when missing. The object is the state
   * itself: change it only inside {@link #write}.
   */
  @SuppressWarnings("unchecked")
  public <T extends Serializable> T section(String name, Supplier<T> initial) {
    Serializable section = sections.get(name);
    if (section == null) {
      section = initial.get();
      sections.put(name, section);
    }
    return (T) section;
  }

  /**
   * A new id, unique among the ids of items, versions and whatever else asks for one.
   */
  public long nextId() {
    return nextId++;
  }

  /**
   * A copy of the item's current version, or of the version with that content id; null when there
   * is none.
   */
  public Content item(Long id) {
    Long owner = id == null ? null : versionOwner.get(id);
    List<Content> versions = owner == null ? null : items.get(owner);
    if (versions == null) {
      return null;
    }
    if (!owner.equals(id)) {
      for (Content version : versions) {
        if (id.equals(version.getLog())) {
          return copy(version);
        }
      }
    }
    return copy(versions.get(versions.size() - 1));
  }

  /**
   * A copy of the current version of the item with the uuid; null when there is none.
   */
  public Content item(String uuid) {
    for (List<Content> versions : items.values()) {
      Content last = versions.get(versions.size() - 1);
      if (uuid != null && uuid.equals(last.getUuid())) {
        return copy(last);
      }
    }
    return null;
  }

  /**
   * Copies of the current versions of the item's children (the items whose parent it is), by id.
   */
  public List<Content> children(Long parentId) {
    List<Content> children = new ArrayList<Content>();
    for (List<Content> versions : items.values()) {
      Content last = versions.get(versions.size() - 1);
      if (parentId != null && parentId.equals(last.getParent())) {
        children.add(copy(last));
      }
    }
    return children;
  }

  /**
   * Copies of the current versions of all items, by id.
   */
  public List<Content> all() {
    List<Content> all = new ArrayList<Content>();
    for (List<Content> versions : items.values()) {
      all.add(copy(versions.get(versions.size() - 1)));
    }
    return all;
  }

  /**
   * Copies of the item's versions, oldest first; empty when there is no such item.
   */
  public List<Content> versions(Long id) {
    List<Content> copies = new ArrayList<Content>();
    Long owner = id == null ? null : versionOwner.get(id);
    if (owner != null) {
      for (Content version : items.get(owner)) {
        copies.add(copy(version));
      }
    }
    return copies;
  }

  /**
   * Stores a new item as its first version: gives it an id (unless it has one), a uuid, creation
   * and update times where missing, and a new version content id (log), which is also its original
   * content id. Returns the id.
   */
  public Long add(Content item) {
    Content stored = copy(item);
    if (stored.getId() == null) {
      stored.setId(Long.valueOf(nextId()));
    }
    if (stored.getUuid() == null) {
      stored.setUuid(UUID.randomUUID().toString());
    }
    Timestamp now = new Timestamp(System.currentTimeMillis());
    if (stored.getCreatedTimestamp() == null) {
      stored.setCreatedTimestamp(now);
    }
    if (stored.getUpdatedTimestamp() == null) {
      stored.setUpdatedTimestamp(now);
    }
    stored.setLog(Long.valueOf(nextId()));
    stored.setOriginalContentId(stored.getLog());
    List<Content> versions = new ArrayList<Content>();
    versions.add(stored);
    items.put(stored.getId(), versions);
    versionOwner.put(stored.getId(), stored.getId());
    versionOwner.put(stored.getLog(), stored.getId());
    return stored.getId();
  }

  /**
   * Stores a new current version of the item with the given id (which the version keeps): gives it
   * a new version content id (log), returned, and the item's uuid and original content id.
   */
  public Long addVersion(Content version) {
    List<Content> versions = items.get(versionOwner.get(version.getId()));
    Content stored = copy(version);
    Content first = versions.get(0);
    stored.setId(first.getId());
    stored.setUuid(first.getUuid());
    stored.setOriginalContentId(first.getOriginalContentId());
    stored.setLog(Long.valueOf(nextId()));
    if (stored.getUpdatedTimestamp() == null) {
      stored.setUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
    }
    versions.add(stored);
    versionOwner.put(stored.getLog(), first.getId());
    return stored.getLog();
  }

  /**
   * Stores the bean over the version it stands for: the one with its log, else the current one.
   */
  public void put(Content item) {
    List<Content> versions = items.get(versionOwner.get(item.getId()));
    if (versions == null) {
      throw new IllegalArgumentException("No item " + item.getId());
    }
    int at = versions.size() - 1;
    for (int i = 0; i < versions.size(); i++) {
      if (item.getLog() != null && item.getLog().equals(versions.get(i).getLog())) {
        at = i;
      }
    }
    Content stored = copy(item);
    stored.setId(versions.get(at).getId());
    stored.setLog(versions.get(at).getLog());
    stored.setOriginalContentId(versions.get(at).getOriginalContentId());
    versions.set(at, stored);
  }

  /**
   * Removes the item with all its versions (id of the item or of one of its versions); with {@code
   * versionOnly} and a version content id, just that version, unless it is the item's only one.
   */
  public void remove(Long id, boolean versionOnly) {
    Long owner = versionOwner.get(id);
    List<Content> versions = owner == null ? null : items.get(owner);
    if (versions == null) {
      return;
    }
    if (versionOnly && versions.size() > 1 && !id.equals(owner)) {
      versions.removeIf(v -> id.equals(v.getLog()));
      versionOwner.remove(id);
      return;
    }
    for (Content version : versions) {
      versionOwner.remove(version.getLog());
    }
    versionOwner.remove(owner);
    items.remove(owner);
  }

  private static Content copy(Content item) {
    return (Content) SerializationUtils.clone(item);
  }
}
