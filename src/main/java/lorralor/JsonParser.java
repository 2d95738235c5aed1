/*
 * Parses a whole JSON object reply in the constructor and keeps its top-level values in a
 * Hashtable keyed by member name. All readers share the cursor pos: peek looks at the current
 * character, next consumes it, and skipSpace and expect move past layout and punctuation. Errors
 * raised while reading, such as running past the end of the text, are turned into
 * ReceiverException carrying the position. get casts the stored value, so it serves only keys that
 * hold arrays.
 */
package lorralor;

import java.util.Hashtable;

/**
 * Reads a JSON object reply such as {"id":1,"result":[0,"text"]} and hands out its arrays by key.
 */
public final class JsonParser {

    private final String text;
    private int pos;
    /**
     * Holds only non-null values. A repeated key keeps its last value.
     */
    private final Hashtable values = new Hashtable();

    public JsonParser(String text) throws ReceiverException {
        this.text = text;
        try {
            skipSpace();
            expect('{');
            skipSpace();
            // An empty object "{}" skips the member loop.
            if (peek() != '}') {
                do {
                    skipSpace();
                    String key = readString();
                    skipSpace();
                    expect(':');
                    Object value = readValue();
                    // Hashtable takes no null, so a JSON null or a skipped nested object leaves
                    // the key absent, and get returns null for it.
                    if (value != null) {
                        values.put(key, value);
                    }
                    skipSpace();
                } while (next() == ',');
                pos--;
            }
            expect('}');
        } catch (ReceiverException e) {
            throw e;
        } catch (Exception e) {
            throw new ReceiverException("Malformed JSON at " + pos);
        }
    }

    /**
     * The array stored under key, or null when the key is missing.
     */
    public final JsonArray get(String key) {
        // A key holding a non-array value makes this cast throw.
        return (JsonArray) values.get(key);
    }

    private char peek() {
        return text.charAt(pos);
    }

    private char next() {
        return text.charAt(pos++);
    }

    private void skipSpace() {
        // Any character at or below space counts as whitespace.
        while (pos < text.length() && text.charAt(pos) <= ' ') {
            pos++;
        }
    }

    private void expect(char c) throws ReceiverException {
        skipSpace();
        if (next() != c) {
            throw new ReceiverException("Expected " + c + " at " + (pos - 1));
        }
    }

    private Object readValue() throws ReceiverException {
        skipSpace();
        char c = peek();
        if (c == '"') {
            return readString();
        }
        if (c == '[') {
            pos++;
            JsonArray array = new JsonArray();
            skipSpace();
            if (peek() != ']') {
                do {
                    // Elements that are JSON null or objects are stored as null.
                    array.add(readValue());
                    skipSpace();
                } while (next() == ',');
                pos--;
            }
            expect(']');
            return array;
        }
        if (c == '{') {
            // Nested objects are skipped; no reply carries one.
            int depth = 0;
            // The first '{' makes depth 1. Strings go through readString, so braces inside them
            // are not counted: {"k":"}"} ends at its own closing brace.
            do {
                c = next();
                if (c == '"') {
                    pos--;
                    readString();
                } else if (c == '{') {
                    depth++;
                } else if (c == '}') {
                    depth--;
                }
            } while (depth > 0);
            return null;
        }
        int start = pos;
        // An unquoted literal ends at a comma, a closing bracket or brace, or whitespace.
        while (pos < text.length() && ",]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String literal = text.substring(start, pos);
        if (literal.equals("null")) {
            return null;
        }
        if (literal.length() == 0) {
            throw new ReceiverException("Missing value at " + start);
        }
        try {
            // "42" becomes Integer 42. "3.5", "true" and 3000000000 stay text.
            return new Integer(Integer.parseInt(literal));
        } catch (NumberFormatException e) {
            // Large or decimal numbers and true/false stay as their text.
            return literal;
        }
    }

    private String readString() throws ReceiverException {
        expect('"');
        StringBuffer sb = new StringBuffer();
        char c;
        while ((c = next()) != '"') {
            // Only n, t, r, b, f and u are translated. Any other escaped character, such as a
            // quote, backslash or slash, is kept as it is.
            if (c == '\\') {
                c = next();
                if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 'b') {
                    c = '\b';
                } else if (c == 'f') {
                    c = '\f';
                } else if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
