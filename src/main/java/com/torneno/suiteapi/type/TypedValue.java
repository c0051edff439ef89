package com.torneno.suiteapi.type;

/**
 * A value together with the id of its data type.
 */
public class TypedValue {

  private Long instanceType;
  private Object value;

  /**
   * Leaves both fields null until the setters are called.
   */
  public TypedValue() {
  }

  /**
   * @param instanceType the datatype id of the value
   * @param value the value
   */
  public TypedValue(Long instanceType, Object value) {
    this.instanceType = instanceType;
    // Both are stored as given; the value is not checked against instanceType.
    this.value = value;
  }

  /**
   * The datatype id of the value.
   */
  public Long getInstanceType() {
    return instanceType;
  }

  public void setInstanceType(Long instanceType) {
    this.instanceType = instanceType;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }
}
