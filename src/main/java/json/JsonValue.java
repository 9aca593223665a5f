package json;

import java.util.List;
import java.util.Map;

/**
 * Static methods to serialize Java objects to JSON strings.
 * <p>Maps are mapped to JSON objects, Lists are mapped to JSON arrays, Strings are mapped to JSON strings, numbers are mapped to numeric strings, and booleans are mapped to true and false literals.</p>
 * <p>For other object types, the <code>toString()</code> return value is used.</p>
 * @see JsonObject
 * @see JsonArray
 * @see JsonSerializable
 */
public class JsonValue {
  /**
   * Serializes the specified object to its equivalent JSON string representation.
   * <p>JsonSerializable values are serialized using their toJsonString method, unknown types using <code>toString()</code>.</p>
   * <p>If the object is null, or a non-finite Double or Float, "null" is returned.</p>
   * @param o The object to serialize.
   * @return A JSON string representation of the value, never null.
   */
  public static String toJson(final Object o) {
	    if (o == null) {
	      return "null";
	    } else if (o instanceof String) {
	      return new StringBuffer().append("\"").append(JsonValue.escape((String) o)).append("\"").toString();
	    } else if (o instanceof Double) {
	      if (((Double) o).isInfinite() || ((Double) o).isNaN()) {
	        return "null";
	      } else {
	        return o.toString();
	      }
	    } else if (o instanceof Float) {
	      if (((Float) o).isInfinite() || ((Float) o).isNaN()) {
	        return "null";
	      } else {
	        return o.toString();
	      }
	    } else if (o instanceof Number) {
	      return o.toString();
	    } else if (o instanceof Boolean) {
	      return o.toString();
	    } else if (o instanceof JsonSerializable) {
	      return ((JsonSerializable) o).toJsonString();
	    } else if (o instanceof Map) {
	      return JsonObject.toJson((Map) o);
	    } else if (o instanceof List) {
	      return JsonArray.toJson((List) o);
	    } else {
	      return o.toString();
	    }
	  }
  
  /**
   * Escapes a string value using standard JSON rules.
   * @param source The value to escape.
   * @return The escaped value as a String, or null if the source is null.
   */
  public static String escape(final String source) {
    if (source == null) {
      return null;
    } else {
      final StringBuffer sb = new StringBuffer();
      JsonValue.escapeTo(source, sb);
      return sb.toString();
    }
  }

  /**
   * Escapes the source string and appends it to the specified StringBuffer.
   * @param source The source value to escape.
   * @param target The target buffer to append the escaped value to.
   * @see #escape
   */
  static void escapeTo(final String source, final StringBuffer target) {
    for (int i = 0; i < source.length(); i++) {
      final char ch = source.charAt(i);
      switch (ch) {
        case '\"':
          target.append("\\\"");
          break;
        case '\\':
          target.append("\\\\");
          break;
        case '/':
          target.append("\\/");
          break;
        case '\b':
          target.append("\\b");
          break;
        case '\f':
          target.append("\\f");
          break;
        case '\n':
          target.append("\\n");
          break;
        case '\r':
          target.append("\\r");
          break;
        case '\t':
          target.append("\\t");
          break;
        default:
          if ((ch >= '\u0000' && ch <= '\u001F') || (ch >= '\u007F' && ch <= '\u009F') || (ch >= '\u2000' && ch <= '\u20FF')) {
            final String hex = Integer.toHexString(ch);
            target.append("\\u");
            for (int k = 0; k < 4 - hex.length(); k++) {
              target.append('0');
            }
            target.append(hex.toUpperCase());
          } else {
            target.append(ch);
          }
          break;
      }
    }
  }
}
