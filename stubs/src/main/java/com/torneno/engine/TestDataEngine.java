/*
 * Stand-in for the platform's test data store behind TestDataService: the test cases of objects
 * (freeform rules), kept by TestDataId in its section of the repository, so they persist with the
 * content. A test case value must be serializable.
 */
package com.torneno.engine;

import com.torneno.object.test.TestData;
import com.torneno.object.test.TestDataId;
import com.torneno.object.test.TestDataService;
import com.torneno.suiteapi.type.TypedValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Saves, loads and deletes test data; made once by ApplicationContextHolder.
 */
public class TestDataEngine implements TestDataService {
  private static final String SECTION = "test-data";

  /**
   * Saves the test cases under the id, replacing what was saved there.
   *
   * @throws ClassCastException when a value is not serializable
   */
  @Override
  public void saveTestData(TestDataId id, List<TypedValue> testCases) {
    ArrayList<Serializable[]> stored = new ArrayList<Serializable[]>();
    for (TypedValue testCase : testCases) {
      stored.add(new Serializable[] { testCase.getInstanceType(), (Serializable) testCase.getValue() });
    }
    Repository.write(repo -> testData(repo).put(key(id), stored));
  }

  @Override
  public Optional<TestData> loadTestData(TestDataId id) {
    return Optional.ofNullable(loadTestData(Arrays.asList(id)).get(0));
  }

  /**
   * The test data of each id, null where none is saved.
   */
  @Override
  public List<TestData> loadTestData(List<TestDataId> ids) {
    return Repository.read(repo -> {
      List<TestData> found = new ArrayList<TestData>();
      for (TestDataId id : ids) {
        List<Serializable[]> stored = testData(repo).get(key(id));
        if (stored == null) {
          found.add(null);
          continue;
        }
        List<TypedValue> values = new ArrayList<TypedValue>();
        for (Serializable[] testCase : stored) {
          values.add(new TypedValue((Long) testCase[0], testCase[1]));
        }
        found.add(new TestData(values));
      }
      return found;
    });
  }

  /**
   * Deletes the test data of the ids; an id without a version deletes that of every version.
   */
  @Override
  public void deleteTestData(List<TestDataId> ids) {
    Repository.write(repo -> {
      for (TestDataId id : ids) {
        testData(repo).keySet().removeIf(k -> Objects.equals(k.get(0), id.getUuid()) && Objects.equals(k.get(2), id.getQName())
            && (id.getVersionId() == null || id.getVersionId().equals(k.get(1))));
      }
      return null;
    });
  }

  /**
   * The key of the id: its uuid, version and data type name.
   */
  private static List<Serializable> key(TestDataId id) {
    return Arrays.asList(id.getUuid(), id.getVersionId(), id.getQName());
  }

  private static Map<List<Serializable>, ArrayList<Serializable[]>> testData(Repository repo) {
    return repo.section(SECTION, HashMap<List<Serializable>, ArrayList<Serializable[]>>::new);
  }
}
