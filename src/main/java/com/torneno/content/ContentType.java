/*
 * Describes a content type as an int type mask plus an optional subtype. Equality and hashing use
 * only those two values. The static methods map in both directions between a type and subtype pair
 * and a datatype id, and the instance method caches its forward lookup. Several pairs can share
 * one id, so the reverse lookup returns an array.
 */
package com.torneno.content;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableSet;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ContentType {
  private final int typeMask;
  private final Integer subtype;
  /**
   * This field is a lazily filled cache, left out of equals and hashCode. The mapping is fixed, so
   * filling it twice gives the same value.
   */
  private Long datatypeId;

  public ContentType(int type, Integer subtype) {
    this.typeMask = type;
    this.subtype = subtype;
  }

  public ContentType(int type) {
    this(type, null);
  }

  public int getTypeMask() {
    return typeMask;
  }

  public Integer getSubtype() {
    return subtype;
  }

  public Long getDatatypeId() {
    // A null subtype goes through the Integer overload as -1. For example, a folder with no
    // subtype falls to the default branch and gets CONTENT_FOLDER. An unmapped type throws
    // UnsupportedOperationException and leaves the cache null, so the next call tries again.
    if (datatypeId == null) {
      datatypeId = getDatatypeId(typeMask, subtype);
    }
    return datatypeId;
  }
  
  @Override
  public boolean equals(Object other) {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(other instanceof ContentType)) {
      return false;
    }
    ContentType otherType = (ContentType)other;
    // EqualsBuilder compares the subtypes with equals, so two types with null subtypes are equal,
    // but a null subtype never equals any set one.
    return new EqualsBuilder()
                   .append(typeMask, otherType.typeMask)
                   .append(subtype, otherType.subtype)
                   .isEquals();
  }
  
  @Override
  public int hashCode() {
    // The hash is built from the same two fields as equals, so equal types hash alike whatever
    // their cached datatype id.
    return new HashCodeBuilder()
                   .append(typeMask)
                   .append(subtype)
                   .toHashCode();
  }
  
  @Override
  public String toString() {
    // For example, type 4 with subtype 1 prints "typeMask=4 subtype=1", and a null subtype leaves
    // the suffix off.
    return "typeMask=" + typeMask + (subtype != null ? " subtype=" + subtype : "");
  }

  /**
   * The datatype ids counted as content. Both generic ids and specific ones are listed. Because
   * the set is immutable, the getter below hands it out directly.
   */
  private static final ImmutableSet<Long> CONTENT_DT_IDS =
  new ImmutableSet.Builder<Long>().add(new Long[] {
          AppianTypeLong.CONTENT_ITEM,
          AppianTypeLong.FOLDER,
          AppianTypeLong.CONTENT_COMMUNITY,
          AppianTypeLong.KNOWLEDGE_CENTER,
          AppianTypeLong.CONTENT_KNOWLEDGE_CENTER,
          AppianTypeLong.CONTENT_FOLDER,
          AppianTypeLong.CONTENT_DOCUMENT,
          AppianTypeLong.RULE_FOLDER,
          AppianTypeLong.CONTENT_RULE,
          AppianTypeLong.CONTENT_FREEFORM_RULE,
          AppianTypeLong.CONTENT_CONSTANT,
          AppianTypeLong.QUERY_RULE,
          AppianTypeLong.DECISION_TABLE,
          AppianTypeLong.APPLICATION,
          AppianTypeLong.DATA_STORE,
          AppianTypeLong.CONTENT_CUSTOM,
          AppianTypeLong.DOCUMENT,
          AppianTypeLong.COMMUNITY
          })
          .build();

  public static ImmutableSet<Long> getContentDatatypeIds() {
    return CONTENT_DT_IDS;
  }

  public static Long getDatatypeId(Content c) {
    // This throws NullPointerException when the content's type is null. A null subtype is allowed
    // and is handled by the next overload.
    return getDatatypeId(c.getType().intValue(), c.getSubtype());
  }
  
  public static Long getDatatypeId(int contentType, Integer contentSubtype) {
    // -1 stands for no subtype. No case label uses -1, so it always reaches the default branch of
    // a nested switch.
    int contentSubtypeInt = contentSubtype == null ? -1 : contentSubtype.intValue();
    return getDatatypeId(contentType, contentSubtypeInt);
  }

  // Maps a content type mask and subtype to the matching datatype id
  public static Long getDatatypeId(int contentType, int contentSubtype) {
    // The outer switch picks by type mask and the inner switches pick by subtype. For example, a
    // rule with subtype 2 gives DECISION_TABLE, a folder with subtype 1 gives RULE_FOLDER, an
    // application with subtype 100000 gives DATA_STORE, and an application with subtype 7 gives
    // CONTENT_ITEM.
    switch (contentType) {
      case ContentConstants.TYPE_DOCUMENT:
        return AppianTypeLong.DOCUMENT;
      case ContentConstants.TYPE_FOLDER:
        switch (contentSubtype) {
          case 0:
          case 2:
          case 3:
            return AppianTypeLong.FOLDER;
          case 1:
            return AppianTypeLong.RULE_FOLDER;
          default:
            return AppianTypeLong.CONTENT_FOLDER;
        }
      case ContentConstants.TYPE_PERSONAL_KC:
      case ContentConstants.TYPE_COMMUNITY_KC:
      case ContentConstants.TYPE_KNOWLEDGE_CENTER:
        return AppianTypeLong.KNOWLEDGE_CENTER;
      case ContentConstants.TYPE_COMMUNITY:
        return AppianTypeLong.COMMUNITY;
      case ContentConstants.TYPE_RULE:
        switch (contentSubtype) {
          case 0:
            return AppianTypeLong.CONTENT_CONSTANT;
          case 1:
            return AppianTypeLong.CONTENT_FREEFORM_RULE;
          case 2:
            return AppianTypeLong.DECISION_TABLE;
          case 3:
            return AppianTypeLong.QUERY_RULE;
          default:
            return AppianTypeLong.CONTENT_RULE;
        }
      case ContentConstants.TYPE_APPLICATION:
        switch (contentSubtype) {
          case 0:
          case 1:
          case 2:
            return AppianTypeLong.APPLICATION;
          case 100000:
            return AppianTypeLong.DATA_STORE;
          default:
            return AppianTypeLong.CONTENT_ITEM;
        }
        
      case ContentConstants.TYPE_CUSTOM:
          return AppianTypeLong.CONTENT_CUSTOM;
        default:
          // Only type masks with no case above throw. A known mask with an odd subtype never
          // throws, because each nested switch has a default.
          throw new UnsupportedOperationException("No datatype mapping for content [type=" + contentType + ", subtype=" + contentSubtype + "]");
    }
  }
  
  // Maps a datatype id to the content types (type mask and optional subtype) it covers
  public static ContentType[] getContentTypes(int datatypeId) {
    // The cases are literal ids, not the AppianTypeLong constants. Each call builds a fresh array
    // that the caller may change. An id with no case here throws, even if getDatatypeId can return
    // it.
    switch (datatypeId) {
    case 12: 
      // Folder subtypes 0, 2 and 3 all map to the generic folder type.
      return new ContentType[] { 
          new ContentType(ContentConstants.TYPE_FOLDER, 0),
          new ContentType(ContentConstants.TYPE_FOLDER, 2),
          new ContentType(ContentConstants.TYPE_FOLDER, 3) };
    case 13: 
      return new ContentType[] { 
          new ContentType(ContentConstants.TYPE_DOCUMENT) };
    case 19: 
      // Three type masks share this id, so the array lists each of them without a subtype.
      return new ContentType[] { 
          new ContentType(ContentConstants.TYPE_COMMUNITY_KC), 
          new ContentType(ContentConstants.TYPE_PERSONAL_KC), 
          new ContentType(ContentConstants.TYPE_KNOWLEDGE_CENTER) };
    case 20: 
      return new ContentType[] { 
          new ContentType(ContentConstants.TYPE_COMMUNITY) };
      
    case 36:
      return new ContentType[] {
          new ContentType(ContentConstants.TYPE_RULE)};
    case 37:
      // This returns the TYPE_ALL mask with a null subtype, so it matches on the mask alone.
      return new ContentType[] {
          new ContentType(ContentConstants.TYPE_ALL)};
    case 38:
      return new ContentType[] {
          new ContentType(ContentConstants.TYPE_CUSTOM)};
    case 39: 
      // A single rule subtype is given here. The bare rule case above instead leaves the subtype
      // null.
      return new ContentType[] {
         new ContentType(ContentConstants.TYPE_RULE, 1)};
    case 40:
      return new ContentType[] {
         new ContentType(ContentConstants.TYPE_RULE, 0)};
    case 82:
        return new ContentType[] { 
            new ContentType(ContentConstants.TYPE_APPLICATION, 100000) };
    case 83:       
      return new ContentType[] {
         new ContentType(ContentConstants.TYPE_RULE, 3)};
    case 84:
      return new ContentType[] {
          new ContentType(ContentConstants.TYPE_RULE, 2)};
    case 85:
      return new ContentType[] {
          new ContentType(ContentConstants.TYPE_FOLDER, 1)};
    case 86:
          // Three application subtypes map to this one id, so each is listed.
          return new ContentType[] {
              new ContentType(ContentConstants.TYPE_APPLICATION, 0),
              new ContentType(ContentConstants.TYPE_APPLICATION, 1),
              new ContentType(ContentConstants.TYPE_APPLICATION, 2)
              };
      
    default:
        // Any id not listed above lands here, including ones that appear in CONTENT_DT_IDS.
        throw new UnsupportedOperationException("No content type mapping for datatype " + datatypeId);
    }

  }
}
