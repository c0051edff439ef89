package com.torneno.suiteapi.content;

import com.torneno.suiteapi.knowledge.Community;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeCenter;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.rules.Rule;

/**
 * Chooses the bean class that stands for content of a given type and subtype.
 */
public final class ContentBeanFactory {

  private ContentBeanFactory() {
  }

  /**
   * The bean class for a type code (see ContentConstants.TYPE_*) and subtype (may be null).
   * Applications, data stores and custom content are plain Content.
   *
   * @throws IllegalArgumentException if the type names no content type
   */
  public static Class<? extends Content> getContentClass(Long type, Long subtype) {
    // Rejected here because intValue would otherwise throw NullPointerException.
    if (type == null) {
      throw new IllegalArgumentException("No content type given");
    }
    switch (type.intValue()) {
      case ContentConstants.TYPE_DOCUMENT:
        return Document.class;
      // A null subtype gives Folder, not KnowledgeFolder.
      case ContentConstants.TYPE_FOLDER:
        // Subtype 0 holds documents; the other folders (rules folders and the like) are plain
        // folders.
        return subtype != null && subtype.longValue() == 0L ? KnowledgeFolder.class : Folder.class;
      case ContentConstants.TYPE_PERSONAL_KC:
      case ContentConstants.TYPE_COMMUNITY_KC:
      // TYPE_KNOWLEDGE_CENTER is the mask 12, not a single bit. Listing it lets the combined code
      // map here too.
      case ContentConstants.TYPE_KNOWLEDGE_CENTER:
        return KnowledgeCenter.class;
      case ContentConstants.TYPE_COMMUNITY:
        return Community.class;
      case ContentConstants.TYPE_RULE:
        return Rule.class;
      case ContentConstants.TYPE_APPLICATION:
      case ContentConstants.TYPE_CUSTOM:
        return Content.class;
      // Any other code throws, including masks such as TYPE_CONTAINERS (30) or TYPE_ALL (255).
      default:
        throw new IllegalArgumentException("No content class for [type=" + type + ", subtype=" + subtype + "]");
    }
  }
}
