package com.torneno.kougar.mapper.parameters.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the converter that a service parameter's values pass through.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ConvertWith {
  /**
   * The converter class. RUNTIME retention keeps it readable by reflection when parameters are
   * mapped.
   */
  Class<?> value();
}
