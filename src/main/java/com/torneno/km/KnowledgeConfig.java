package com.torneno.km;

import com.torneno.suiteapi.content.ContentConstants;

/**
 * Configuration of the knowledge (documents) area, looked up by class.
 */
public class KnowledgeConfig {

  /** The content id of the knowledge root. */
  public Long getKnowledgeRootId() {
    // A fixed constant, unlike the rules root, which is looked up on every call.
    return ContentConstants.KNOWLEDGE_ROOT;
  }
}
