package com.torneno.suiteapi.rules;

import com.torneno.suiteapi.content.Content;

/**
 * A rule or constant (type 32; subtype 0 constant, 1 free-form rule, 2 decision table, 3 query
 * rule).
 */
public class Rule extends Content {
  private static final long serialVersionUID = 1L;

  public Rule() {
    // No subtype is set here; callers choose constant, rule, decision table or query.
    setType(Integer.valueOf(TYPE_RULE));
  }
}
