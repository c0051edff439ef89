/*
 * Holds a clone's name and description plus an optional parent id. Each of the three constructors
 * turns its parent form (a Long, a Ref's id, or an Integer widened to long) into an
 * Optional<Long>, which is empty when the parent is null.
 */
package com.torneno.content;

import com.torneno.type.refs.Ref;

import java.util.Optional;

public class CloneOverrideFields {
  private final String name;
  private final String description;
  private final Optional<Long> parent;

  public CloneOverrideFields(String name, String description, Long parent) {
    this.name = name;
    this.description = description;
    this.parent = Optional.ofNullable(parent);
  }

  public CloneOverrideFields(String name, String description, Ref<Long,?> parent) {
    this.name = name;
    this.description = description;
    // A non-null Ref whose id is null also gives an empty Optional, the same as passing no Ref.
    this.parent = (parent == null) ? Optional.empty() : Optional.ofNullable(parent.getId());
  }

  public CloneOverrideFields(String name, String description, Integer parent) {
    this.name = name;
    this.description = description;
    this.parent = (parent == null) ? Optional.empty() : Optional.of(parent.longValue());
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public Optional<Long> getParent() {
    return parent;
  }


}
