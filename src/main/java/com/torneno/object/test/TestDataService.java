package com.torneno.object.test;

import com.torneno.suiteapi.type.TypedValue;

import java.util.List;
import java.util.Optional;

/**
 * The platform service that keeps the test data of objects.
 */
public interface TestDataService {
  /**
   * The id's version may be null, which names the test data of all versions rather than of one.
   */
  void saveTestData(TestDataId id, List<TypedValue> testCases);

  /**
   * The test data saved under the id, if any.
   */
  Optional<TestData> loadTestData(TestDataId id);

  /**
   * The test data of each id, in the same order as the ids.
   */
  List<TestData> loadTestData(List<TestDataId> ids);

  /**
   * Deletes the test data of the ids; an id with a null version covers all versions.
   */
  void deleteTestData(List<TestDataId> ids);
}
