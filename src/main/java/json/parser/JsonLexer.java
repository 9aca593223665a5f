package json.parser;

import java.io.Reader;

/**
 * The lexer that a JsonParser reads tokens with, over the given reader.
 */
public class JsonLexer {
  private final Reader reader;

  public JsonLexer(Reader reader) {
    this.reader = reader;
  }
}
