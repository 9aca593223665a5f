package json;

/**
 * A value that can write itself as JSON text.
 * @see JsonValue#toJson
 */
public interface JsonSerializable {
  /**
   * @return The JSON text of this value.
   */
  String toJsonString();
}
