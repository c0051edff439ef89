package com.torneno.object.test;

import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * What test data belongs to: an object's uuid, its version (null for all versions) and its data
 * type's name. Equal ids name the same test data.
 */
public class TestDataId {
  private final String uuid;
  private final Long versionId;
  private final QName qName;

  public TestDataId(String uuid, Long versionId, QName qName) {
    this.uuid = uuid;
    this.versionId = versionId;
    this.qName = qName;
  }

  public String getUuid() {
    return uuid;
  }

  /**
   * The version, or null for all versions.
   */
  public Long getVersionId() {
    return versionId;
  }

  public QName getQName() {
    return qName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TestDataId)) {
      return false;
    }
    TestDataId other = (TestDataId) o;
    // All three fields count, nulls included. An id with a null version equals only another id
    // with a null version, never one naming a specific version.
    return Objects.equals(uuid, other.uuid) && Objects.equals(versionId, other.versionId) && Objects.equals(qName, other.qName);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields as equals, so equal ids hash alike in maps and sets.
    return Objects.hash(uuid, versionId, qName);
  }
}
