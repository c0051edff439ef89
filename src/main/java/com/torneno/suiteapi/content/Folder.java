package com.torneno.suiteapi.content;

/**
 * A folder outside the knowledge area, e.g. a rules folder (type 2 with a subtype other than 0).
 */
public class Folder extends Container {
  private static final long serialVersionUID = 1L;

  public Folder() {
    // Only the type is set here; unlike KnowledgeFolder, no subtype is chosen.
    setType(Integer.valueOf(TYPE_FOLDER));
  }
}
