package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Variant;
import com.torneno.type.AppianTypeLong;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * A data type of the expression engine: its datatype id, its qualified name, and the Java class of
 * its values. Every type is registered by id when this class loads; {@link #getType(Long)} finds
 * it again.
 *
 * @param <T> the Java class of the type's values
 */
public final class Type<T> {

  /**
   * Namespace of the system's data types.
   */
  public static final String NAMESPACE = "http://www.torneno.com/ae/types/2009";

  // Declared before the constants, so it exists when they register themselves.
  private static final Map<Long, Type<?>> TYPES_BY_ID = new ConcurrentHashMap<>();

  /**
   * The type of the null value; its only value is null.
   */
  public static final Type<Object> NULL = define(0L, "Null", Object.class);
  public static final Type<Integer> INTEGER = define(1L, "Integer", Integer.class);
  public static final Type<String> STRING = define(3L, "Text", String.class);
  /**
   * A value that carries its own type, such as the typed id of an object.
   */
  public static final Type<Variant> VARIANT = define(1001L, "Variant", Variant.class);
  /**
   * Named values, e.g. the properties of an object.
   */
  public static final Type<Dictionary> DICTIONARY = define(1002L, "Dictionary", Dictionary.class);
  /**
   * A link to a URI checked to be safe to show; its value holds the field "uri" (see
   * com.torneno.type.cdt.SafeLink).
   */
  public static final Type<Dictionary> SAFE_LINK = define(1003L, "SafeLink", Dictionary.class);

  static {
    // The content object types; a value of one of them is the id of such an object.
    define(AppianTypeLong.DOCUMENT, "Document", Long.class);
    define(AppianTypeLong.FOLDER, "Folder", Long.class);
    define(AppianTypeLong.KNOWLEDGE_CENTER, "KnowledgeCenter", Long.class);
    define(AppianTypeLong.COMMUNITY, "Community", Long.class);
    define(AppianTypeLong.RULE_FOLDER, "RulesFolder", Long.class);
    define(AppianTypeLong.CONTENT_RULE, "Rule", Long.class);
    define(AppianTypeLong.CONTENT_FREEFORM_RULE, "FreeformRule", Long.class);
    define(AppianTypeLong.CONTENT_CONSTANT, "Constant", Long.class);
    define(AppianTypeLong.DECISION_TABLE, "DecisionTable", Long.class);
    define(AppianTypeLong.QUERY_RULE, "QueryRule", Long.class);
    define(AppianTypeLong.APPLICATION, "Application", Long.class);
    define(AppianTypeLong.DATA_STORE, "DataStore", Long.class);
    define(AppianTypeLong.CONTENT_CUSTOM, "CustomContent", Long.class);
  }

  private final Long id;
  private final QName qName;
  private final Class<T> javaClass;

  private Type(Long id, QName qName, Class<T> javaClass) {
    this.id = id;
    this.qName = qName;
    this.javaClass = javaClass;
  }

  /**
   * Registers the type under its id. A repeated id throws while the class initializes, so Type
   * then fails on first use with ExceptionInInitializerError.
   */
  private static <T> Type<T> define(Long id, String localName, Class<T> javaClass) {
    Type<T> type = new Type<>(id, new QName(NAMESPACE, localName), javaClass);
    // putIfAbsent checks and inserts in one step, so the type registered first is kept and named
    // in the error.
    Type<?> earlier = TYPES_BY_ID.putIfAbsent(id, type);
    if (earlier != null) {
      throw new IllegalStateException("Datatype id " + id + " is given to both " + earlier.qName + " and "
          + type.qName);
    }
    return type;
  }

  /**
   * Returns the type with the datatype id.
   *
   * @throws IllegalArgumentException when no type has the id
   */
  public static Type<?> getType(Long datatypeId) {
    // ConcurrentHashMap.get throws on a null key, so a null id is turned into the same not-found
    // error before the lookup.
    Type<?> type = datatypeId == null ? null : TYPES_BY_ID.get(datatypeId);
    if (type == null) {
      throw new IllegalArgumentException("No data type has the id " + datatypeId);
    }
    return type;
  }

  public Long getId() {
    return id;
  }

  public QName getQName() {
    return qName;
  }

  /**
   * Makes a value of this type. Null gives the null value of the type.
   *
   * @throws IllegalArgumentException when v is not a value of this type
   */
  public Value<T> valueOf(Object v) {
    // Every type accepts null, NULL included, so each type has a null value.
    if (v == null) {
      return new Value<>(this, null);
    }
    // The Null type has no non-null values, even though its Java class, Object, would accept
    // anything.
    if (this == NULL || !javaClass.isInstance(v)) {
      throw new IllegalArgumentException(v.getClass().getName() + " is not a value of type " + qName);
    }
    // The cast cannot fail, since isInstance was checked above.
    return new Value<>(this, javaClass.cast(v));
  }
}
