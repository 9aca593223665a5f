package json.parser;

/**
 * A token that the JsonLexer reads.
 */
public class JsonToken {
}
