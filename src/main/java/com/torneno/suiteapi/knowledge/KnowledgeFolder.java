package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Container;

/**
 * A folder of documents inside a knowledge center (type 2, subtype 0).
 */
public class KnowledgeFolder extends Container {
  private static final long serialVersionUID = 1L;

  /** Subtype of a folder that holds documents. */
  private static final int SUBTYPE_KNOWLEDGE_FOLDER = 0;

  public KnowledgeFolder() {
    setType(Integer.valueOf(TYPE_FOLDER));
    // Subtype 0 is what separates a knowledge folder from other type 2 folders, such as rules
    // folders.
    setSubtype(Integer.valueOf(SUBTYPE_KNOWLEDGE_FOLDER));
  }
}
