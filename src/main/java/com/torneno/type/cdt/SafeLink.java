package com.torneno.type.cdt;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.refs.SafeUri;

/**
 * The data type of a link to a safe URI. As a typed value it is of type {@link Type#SAFE_LINK}
 * and holds a dictionary with the field "uri" (text, or null when no URI is set).
 */
public class SafeLink {

  /**
   * The only key of the link's dictionary.
   */
  private static final String URI_FIELD = "uri";

  private SafeUri uri;

  /**
   * @param typeService the system's type service. The link's data type is the built-in
   *          {@link Type#SAFE_LINK}, so no lookup in it is needed.
   */
  public SafeLink(TypeService typeService) {
  }

  public void setUri(SafeUri uri) {
    this.uri = uri;
  }

  public TypedValue toTypedValue() {
    // With no URI the field is still present and holds a null value, so the dictionary always has
    // the "uri" key.
    Value<?> uriValue = uri == null ? Type.NULL.valueOf(null) : Type.STRING.valueOf(uri.asString());
    Dictionary fields = new Dictionary(new String[] { URI_FIELD }, new Value<?>[] { uriValue });
    // The id comes from the built-in SAFE_LINK type, which is why the constructor never uses its
    // type service.
    return new TypedValue(Type.SAFE_LINK.getId(), fields);
  }
}
