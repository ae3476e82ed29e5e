package unnamed;

import java.lang.ref.WeakReference;

/**
 * Lightweight delegate that resolves the real Bitmap lazily via WeakReference.
 * All geometry methods delegate to the resolved Bitmap.
 */
public class LazyWeakDelegate extends Bitmap {
    private byte[] data;
    private int width = -1;
    private int height = -1;
    private boolean resolved = false;
    private boolean cachedResult = false;
    private WeakReference delegateRef;

    private LazyWeakDelegate(byte[] data) {
        super(null);
        this.data = data;
    }

    /**
     * Factory method that wraps raw bytes in a lazy delegate.
     * Throws NullPointerException if data is null.
     */
    public static LazyWeakDelegate wrap(byte[] data) {
        // Checked here so a null array fails at wrap time instead of at the first delegated call.
        if (data == null) {
            throw new NullPointerException();
        }
        return new LazyWeakDelegate(data);
    }

    /**
     * Returns the decoded Bitmap while it is still reachable; otherwise decodes the bytes again
     * and replaces the weak reference.
     */
    private Bitmap resolve() {
        if (delegateRef != null) {
            Bitmap cached = (Bitmap)delegateRef.get();
            if (cached != null) {
                return cached;
            }
        }
        // This runs again each time the garbage collector clears the reference, so data must stay
        // held for the delegate's whole life.
        Bitmap resolved = Bitmap.decode(data, 0, data.length);
        // a size set by setSize is applied again to every new decode
        if (width > -1 && height > -1 && (resolved.getWidth() != width || resolved.getHeight() != height)) {
            resolved.setSize(width, height);
        }
        delegateRef = new WeakReference(resolved);
        return resolved;
    }

    @Override
    public Bitmap rotate(int degrees) {
        return resolve().rotate(degrees);
    }

    @Override
    public Graphics2 getGraphics() {
        // Always null, without decoding.
        return null;
    }

    @Override
    public int getWidth() {
        // -1 means not yet known. Once read, the value sits in a strong field, so later calls skip
        // decoding. A width of 0 is cached too.
        if (width > -1) {
            return width;
        }
        width = resolve().getWidth();
        return width;
    }

    @Override
    public int getHeight() {
        // Same rule as getWidth: -1 means unknown, and any value of 0 or more is kept.
        if (height > -1) {
            return height;
        }
        height = resolve().getHeight();
        return height;
    }

    @Override
    protected void draw(Graphics2 g, Object opacity, int x, int y) {
        resolve().draw(g, opacity, x, y);
    }

    @Override
    void transferPixels(int[] buffer, int bufferOffset, int scanlineStride, int srcX, int srcY, int pixelCount) {
        resolve().transferPixels(buffer, bufferOffset, scanlineStride, srcX, srcY, pixelCount);
    }

    @Override
    public Bitmap faded(int alpha) {
        return resolve().faded(alpha);
    }

    @Override
    public Bitmap transformed(int transform) {
        return resolve().transformed(transform);
    }

    @Override
    public Bitmap scaled(int width, int height) {
        return resolve().scaled(width, height);
    }

    @Override
    public void setSize(int width, int height) {
        Bitmap b = resolve();
        b.setSize(width, height);
        this.width = b.getWidth();
        this.height = b.getHeight();
    }

    @Override
    public boolean isMutable() {
        // Always false, without decoding.
        return false;
    }

    @Override
    public boolean isOpaque() {
        if (resolved) {
            return cachedResult;
        }
        cachedResult = resolve().isOpaque();
        return cachedResult;
    }
}
