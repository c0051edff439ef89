/*
 * Bundles a content item and its role map, both required, with optional test data. The constructor
 * throws NullPointerException naming the missing argument, and it wraps a null testData as an
 * empty Optional, so none of the three getters returns null.
 */
package com.torneno.content;

import com.torneno.object.test.TestData;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentRoleMap;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Small class that joins together a content item and latest role map together.
 * This pair of objects is frequently passed around together and having a single
 * container eases the pain.
 * 
 */
public class ContentData {
  private final Content content;
  private final ContentRoleMap roleMap;
  private final Optional<TestData> testData;

  public ContentData(final Content content, final ContentRoleMap roleMap, final TestData testData) {
    this.content = Preconditions.checkNotNull(content, "content");
    this.roleMap = Preconditions.checkNotNull(roleMap, "roleMap");
    this.testData = testData == null ? Optional.<TestData>empty() : Optional.of(testData);
  }

  public Content getContent() {
    return this.content;
  }

  public ContentRoleMap getRoleMap() {
    return this.roleMap;
  }

  public Optional<TestData> getTestData() {
    return testData;
  }

  /**
   * A Guava Function for transforms over ContentData values. A null element maps to null instead
   * of throwing.
   */
  public static Function<ContentData, Content> selectContent = new Function<ContentData, Content>() {
    @Override
    @Nullable
    public Content apply(@Nullable final ContentData input) {
      return input == null ? null : input.getContent();
    }
  };

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    // testData prints in Optional's own form, such as Optional.empty when it is absent, not as the
    // raw test data.
    builder.append("{").append(content).append(", ").append(roleMap).append(", ").append(testData).append("}");
    return builder.toString();
  }
}
