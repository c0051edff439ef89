package com.torneno.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.type.AppianTypeLong;

import org.junit.Test;

/**
 * ContentType's two tables, datatype id to content types and content type to datatype id, agree
 * with each other.
 */
public class ContentTypeTest {

  /** The type codes the tables know, 12 being both knowledge center bits. */
  private static final int[] TYPES = { ContentConstants.TYPE_DOCUMENT, ContentConstants.TYPE_FOLDER,
      ContentConstants.TYPE_PERSONAL_KC, ContentConstants.TYPE_COMMUNITY_KC, ContentConstants.TYPE_KNOWLEDGE_CENTER,
      ContentConstants.TYPE_COMMUNITY, ContentConstants.TYPE_RULE, ContentConstants.TYPE_APPLICATION,
      ContentConstants.TYPE_CUSTOM };
  /** The subtypes the tables name, another one, and -1 for none. */
  private static final int[] SUBTYPES = { -1, 0, 1, 2, 3, 4, 100000 };

  @Test
  public void everyContentTypeOfADatatypeIdMapsBackToIt() {
    for (Long datatypeId : ContentType.getContentDatatypeIds()) {
      ContentType[] types;
      try {
        types = ContentType.getContentTypes(datatypeId.intValue());
      } catch (UnsupportedOperationException e) {
        // an id that names no particular content type, e.g. a folder of another subtype
        continue;
      }
      for (ContentType type : types) {
        // A mask of every type may appear only under the content item datatype.
        if (type.getTypeMask() == ContentConstants.TYPE_ALL) {
          // the mask of every type stands for any content item
          assertEquals(AppianTypeLong.CONTENT_ITEM, datatypeId);
        } else {
          assertEquals("datatype of " + type, datatypeId, type.getDatatypeId());
        }
      }
    }
  }

  @Test
  public void theDatatypeIdOfEveryContentTypeCoversThatType() {
    for (int type : TYPES) {
      for (int subtype : SUBTYPES) {
        // Every type and subtype pair, including -1 and the unnamed 100000, must map to some
        // content datatype.
        Long datatypeId = ContentType.getDatatypeId(type, subtype);
        String what = "type " + type + ", subtype " + subtype + " -> datatype " + datatypeId;
        assertTrue(what + " is a content datatype", ContentType.getContentDatatypeIds().contains(datatypeId));
        ContentType[] back;
        try {
          back = ContentType.getContentTypes(datatypeId.intValue());
        } catch (UnsupportedOperationException e) {
          continue;
        }
        boolean covered = false;
        for (ContentType b : back) {
          // Covered when the mask has all of the type's bits and the entry has no subtype or the
          // same one. For example mask 12 covers type 4, since 12 & 4 = 4. The null check must
          // come first, because unboxing a null subtype would throw.
          covered |= (b.getTypeMask() & type) == type && (b.getSubtype() == null || b.getSubtype() == subtype);
        }
        assertTrue(what + " maps back to a mask with the type and the subtype", covered);
      }
    }
  }
}
