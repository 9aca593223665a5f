package json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object of key-value pairs, backed by a <code>HashMap</code>.
 * <p>To define a JsonObject, add entries: <code>JsonObject.put("key", "value");</code></p>
 * @see JsonValue
 */
public class JsonObject extends HashMap implements JsonSerializable, Map {
  /**
   * Serializes the specified Map to its equivalent JSON string representation.
   * <p>Keys are converted with <code>String.valueOf</code>; values are serialized with <code>JsonValue.toJson</code>.</p>
   * <p>If the Map is null, "null" is returned.</p>
   * @param map The Map instance to serialize, may be null.
   * @return A JSON string representation, never null.
   * @see JsonValue#toJson
   */
  public static String toJson(Map map) {
    // A null map yields the JSON literal null, not an empty object "{}".
    if (map == null) {
      return "null";
    } else {
      final StringBuffer sb = new StringBuffer();
      boolean first = true;
      final Iterator mapIter = map.entrySet().iterator();
      sb.append('{');
      while (mapIter.hasNext()) {
        // A comma goes before every entry but the first, so there is no trailing comma and an
        // empty map gives "{}".
        if (first) {
          first = false;
        } else {
          sb.append(',');
        }
        final Map.Entry entry = (Map.Entry) mapIter.next();
        // String.valueOf turns a null key into the text "null", so the key passed on is never
        // null. Entry order follows the map's own iterator.
        appendEntry(String.valueOf(entry.getKey()), entry.getValue(), sb);
      }
      sb.append('}');
      return sb.toString();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toJsonString() {
    return toJson(this);
  }

  /**
   * Appends one "key":value pair to the buffer and returns the buffer's content.
   */
  private static String appendEntry(final String key, final Object value, final StringBuffer sb) {
    sb.append('"');
    if (key == null) {
      sb.append("null");
    } else {
      JsonValue.escapeTo(key, sb);
    }
    sb.append('"').append(':');
    // Values go through JsonValue.toJson, so nested maps and lists are serialized recursively.
    sb.append(JsonValue.toJson(value));
    return sb.toString();
  }

  /**
   * Returns the representation of this Map as a JSON string.
   * This method is identical to calling <code>toJsonString()</code>.
   * @return The JSON string representation of this Map.
   * @see #toJsonString
   */
  @Override
  public String toString() {
    return toJsonString();
  }
}
