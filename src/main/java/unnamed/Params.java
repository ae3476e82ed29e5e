/*
 * A Hashtable with chaining setters and lenient typed getters, for loose key/value data. All the
 * setter names funnel into setParam, which wraps ints and longs and removes the key on a null
 * value. Getters accept a null key and return the zero value instead of throwing. getImage and
 * getFileConnection also replace what they find with the decoded Bitmap or the opened
 * FileConnection, so the stored value changes type after the first successful call.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A key/value map: request parameters, reply values, menu actions and screen results. Setters
 * return the map itself so calls chain; getters convert what they find and answer 0, false or null
 * for a missing key. A null value removes the key, since a Hashtable holds no nulls.
 */
public class Params extends Hashtable {

    public Params setParam(String key, Object value) {
        if (value == null) {
            // setParam(key, null) therefore also clears any value stored earlier under the key.
            remove(key);
        } else {
            put(key, value);
        }
        return this;
    }

    public Params setIntParam(String key, int value) {
        return setParam(key, new Integer(value));
    }

    public Params putInt(String key, int value) {
        return setParam(key, new Integer(value));
    }

    public Params putString(String key, String value) {
        return setParam(key, value);
    }

    public Params withInt(String key, int value) {
        return setParam(key, new Integer(value));
    }

    public Params withString(String key, String value) {
        return setParam(key, value);
    }

    public Params with(String key, String value) {
        return setParam(key, value);
    }

    public Params with(String key, int value) {
        return setParam(key, new Integer(value));
    }

    public Params with(String key, long value) {
        return setParam(key, new Long(value));
    }

    public boolean hasKey(String key) {
        return key != null && containsKey(key);
    }

    public String getString(String key) {
        // Hashtable.get throws on a null key, hence the check in every getter.
        Object v = key == null ? null : get(key);
        if (v == null) {
            return null;
        }
        // Non-String values are converted with toString, so Integer 5 becomes "5".
        return v instanceof String ? (String) v : v.toString();
    }

    public String getStringParam(String key) {
        return getString(key);
    }

    public int getInt(String key) {
        return getInt((Object) key);
    }

    /**
     * Integer, Long, Short, Byte, Character and Boolean values are converted, a String is parsed;
     * anything else, or nothing, is 0.
     */
    public int getInt(Object key) {
        Object v = key == null ? null : get(key);
        if (v instanceof Integer) {
            return ((Integer) v).intValue();
        } else if (v instanceof Long) {
            // The cast keeps the low 32 bits, so 4294967297L gives 1.
            return (int) ((Long) v).longValue();
        } else if (v instanceof Short) {
            return ((Short) v).shortValue();
        } else if (v instanceof Byte) {
            return ((Byte) v).byteValue();
        } else if (v instanceof Character) {
            return ((Character) v).charValue();
        } else if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        } else if (v instanceof String) {
            try {
                // Whitespace is trimmed first, so " 42 " gives 42; text that doesn't parse gives
                // 0.
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public int getIntParam(String key) {
        return getInt((Object) key);
    }

    /**
     * The key code bound to an action in a key map: a number is the code itself, a String its
     * first character; 0 when unbound.
     */
    public int getKeyCode(Object action) {
        Object v = action == null ? null : get(action);
        if (v instanceof String) {
            // An empty string counts as unbound; "#" gives 35, the char's code.
            return ((String) v).length() > 0 ? ((String) v).charAt(0) : 0;
        }
        return getInt(action);
    }

    public boolean getBoolean(String key) {
        Object v = key == null ? null : get(key);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        } else if (v instanceof String) {
            // Only these three exact lower-case strings are true, and any other String is false.
            return "true".equals(v) || "1".equals(v) || "yes".equals(v);
        }
        // Other values are true when getInt converts them to something nonzero, so Integer 2 is
        // true and a missing key false.
        return getInt((Object) key) != 0;
    }

    /**
     * An image entry: a Bitmap as it is, or encoded bytes (as replies carry them) decoded once and
     * kept in place of the bytes. Null when missing or not an image.
     */
    public Bitmap getImage(String key) {
        Object v = key == null ? null : get(key);
        if (v instanceof Bitmap) {
            return (Bitmap) v;
        } else if (v instanceof byte[]) {
            byte[] bytes = (byte[]) v;
            Bitmap b = null;
            try {
                // A decode failure thrown as a RuntimeException is caught and gives null; the
                // bytes stay stored, so the next call tries again.
                b = Bitmap.decode(bytes, 0, bytes.length);
            } catch (RuntimeException e) {
            }
            if (b != null) {
                put(key, b);
            }
            return b;
        }
        return null;
    }

    public Bitmap getBitmapParam(String key) {
        return getImage(key);
    }

    /**
     * A file entry: a FileConnection as it is, or a file URL (file:///...) opened for reading and
     * writing. Null when missing or the file can't be opened.
     */
    public FileConnection getFileConnection(String key) {
        Object v = key == null ? null : get(key);
        if (v instanceof FileConnection) {
            return (FileConnection) v;
        } else if (v instanceof String) {
            try {
                // The connection is opened read-write and stored under the key, so later calls
                // return that same connection instead of opening another. A URL that opens
                // something other than a FileConnection gives null.
                FileConnection fc = (FileConnection) Connector.open((String) v, Connector.READ_WRITE);
                put(key, fc);
                return fc;
            } catch (IOException e) {
            } catch (SecurityException e) {
            } catch (ClassCastException e) {
            }
        }
        return null;
    }

    public FileConnection getFile(String key) {
        return getFileConnection(key);
    }
}
