package json;

import java.util.Iterator;
import java.util.List;

/**
 * Serializes Lists to JSON arrays.
 * @see JsonValue
 */
public class JsonArray {
  /**
   * Serializes the specified List to its JSON array text; items go through <code>JsonValue.toJson</code>.
   * <p>If the List is null, "null" is returned.</p>
   */
  public static String toJson(List list) {
    if (list == null) {
      return "null";
    }
    final StringBuffer sb = new StringBuffer();
    sb.append('[');
    for (final Iterator iter = list.iterator(); iter.hasNext();) {
      sb.append(JsonValue.toJson(iter.next()));
      if (iter.hasNext()) {
        sb.append(',');
      }
    }
    sb.append(']');
    return sb.toString();
  }
}
