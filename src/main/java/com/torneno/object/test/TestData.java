package com.torneno.object.test;

import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

/**
 * The test cases saved for an object, e.g. for a rule.
 */
public class TestData {
  private final List<TypedValue> testCaseValues;

  public TestData(List<TypedValue> testCaseValues) {
    // The list is stored as given, not copied, so the caller's later changes to it show through.
    this.testCaseValues = testCaseValues;
  }

  /**
   * The values of the test cases.
   */
  public List<TypedValue> getTestCaseValues() {
    return testCaseValues;
  }
}
