package json.parser;

import java.io.Reader;

/**
 * Holds the state of a JSON parser.
 */
public class JsonParser {
  /**
   * The lexer starts with a null reader; token and depth start empty.
   */
  private JsonLexer lexer = new JsonLexer((Reader) null);
  private JsonToken token = null;
  private int depth = 0;
}
