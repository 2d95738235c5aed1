package lorralor;

import java.util.Vector;

/**
 * A JSON array read by JsonParser. Integers are held as Integer, other numbers, true, false and
 * strings as String, arrays as JsonArray and null as null.
 */
public final class JsonArray {

    private final Vector elements = new Vector();

    JsonArray() {
    }

    final void add(Object value) {
        elements.addElement(value);
    }

    public final Object get(int i) {
        return elements.elementAt(i);
    }

    /**
     * The text of any element; JSON null gives "null".
     */
    public final String getString(int i) {
        return String.valueOf(elements.elementAt(i));
    }

    public final JsonArray getArray(int i) {
        return (JsonArray) elements.elementAt(i);
    }

    public final int size() {
        return elements.size();
    }

    public final int length() {
        return size();
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            Object o = elements.elementAt(i);
            if (o instanceof String) {
                sb.append('"').append(o).append('"');
            } else {
                sb.append(o);
            }
        }
        return sb.append(']').toString();
    }
}
