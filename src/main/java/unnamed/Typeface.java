/*
 * Wraps an opaque platform font handle and forwards every measurement and metric call, with that
 * handle, to the platform object of the App instance. Instances come from the static factories:
 * platform fonts by face, style and size, by stream or by name, and sprite fonts built from a
 * bitmap. createNamed also stores sprite fonts in a static name registry that lookup reads. The
 * platform must be reachable through App.getInstance() when an instance is built or measured.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class Typeface {
  /**
   * Shared instance with a null handle.
   */
  private static Typeface EMPTY = new Typeface(null);
  /**
   * Name-to-instance map, filled only by createNamed and read by lookup; as a Hashtable it throws
   * NullPointerException for a null name.
   */
  private static Hashtable registry = new Hashtable();
  private static boolean enabled = true;

  Typeface() {
  }

  Typeface(final Object handle) {
    this.handle = handle;
  }

  Typeface(final int face, final int style, final int size) {
    // The platform font is created once here, and every later call reuses this handle.
    handle = App.getInstance().getPlatform().createFont(face, style,
                                          size);
  }

  /**
   * Returns an object from the global registry.
   */
  public static Typeface lookup(final String name) {
    // Returns null when nothing is registered under the name.
    return (Typeface) registry.get(name);
  }

  /**
   * Returns whether the platform has font support.
   */
  public static boolean isAvailable() {
    return App.getInstance().getPlatform().hasFontSupport();
  }

  /**
   * Returns whether the platform uses its system font.
   */
  public static boolean isActive() {
    return App.getInstance().getPlatform().usesSystemFont();
  }

  /**
   * Returns an instance loaded from a stream by the platform.
   */
  public static Typeface fromStream(final InputStream stream)
  throws IOException {
    // An IOException from the platform's load reaches the caller, and nothing is registered.
    return new Typeface(App.getInstance().getPlatform().loadFont(stream));
  }

  /**
   * Returns an instance loaded by name by the platform.
   */
  public static Typeface fromName(final String name) {
    return new Typeface(App.getInstance().getPlatform().loadFontNamed(name));
  }


  public void setMode(final byte mode) {
  }

  /**
   * Creates a sprite object and registers it under the given name.
   */
  public static Typeface createNamed(final String name, final Bitmap spriteSheet, final int[] x, final int[] yc, final String data) {
    // Registry entries are always SpriteFont instances, since create is the only builder used.
    final Typeface result = create(spriteSheet, x, yc, data);
    // A later call with the same name replaces the earlier entry.
    registry.put(name, result);
    return result;
  }

  /**
   * Creates a new sprite object.
   */
  public static Typeface create(final Bitmap spriteSheet, final int[] x0, final int[] y, final String cycles) {
    return new SpriteFont(spriteSheet, x0, y, cycles);
  }

  /**
   * Creates an instance backed by a new platform font.
   */
  public static Typeface createHandle(final int face, final int style, final int size) {
    return new Typeface(face, style,
        size);
  }

  public int countChars(final char[] x, final int charIndex, final int wordIndex) {
    // The array and both indexes are passed to the platform unchanged.
    return App.getInstance().getPlatform().measureChars(handle, x,
        charIndex, wordIndex);
  }

  public int countSubstring(final String x, final int charIndex, final int wordIndex) {
    // wordIndex is the length of the substring. For example, charIndex 2 and wordIndex 3 measure
    // the characters at 2 to 4; a range past the end throws StringIndexOutOfBoundsException.
    return App.getInstance().getPlatform().measureString(handle, x.substring(
                                                    charIndex, charIndex
                                                                   + wordIndex));
  }

  public int countString(final String data) {
    return App.getInstance().getPlatform().measureString(handle, data);
  }

  public int countChar(final char c) {
    return App.getInstance().getPlatform().measureChar(handle, c);
  }

  public int getLength() {
    return App.getInstance().getPlatform().getFontLength(handle);
  }

  public static Typeface getEmpty() {
    return EMPTY;
  }

  void drawTo(final Graphics2 g, final char[] x0, final int x, final int y, final int charIndex, final int wordIndex) {
  }

  /**
   * Opaque to this class: null for the shared empty instance and after the no-argument
   * constructor, otherwise whatever the platform returned.
   */
  private Object handle;

  public int getAscent() {
    return App.getInstance().getPlatform().getFontAscent(handle);
  }

  public int getDescent() {
    return App.getInstance().getPlatform().getFontDescent(handle);
  }

  public int getLeading() {
    return App.getInstance().getPlatform().getFontLeading(handle);
  }

  public static boolean isEnabled() {
    return enabled;
  }

  Object getHandle() {
    return handle;
  }

  public boolean equals(final Object other) {
    // other must be non-null. Only ascent, descent and leading are compared, so two instances with
    // different handles but the same metrics are equal.
    if (other.getClass() == getClass()) {
      final Typeface x = (Typeface) other;
      // Each comparison asks the platform for both fonts' metrics, so this makes up to six
      // platform calls when the classes match.
      return (x.getAscent() == getAscent())
          && (x.getDescent() == getDescent()) &&
          (x.getLeading() == getLeading());
    }
    return false;
  }
}
