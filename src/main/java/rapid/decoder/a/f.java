/*
 * Keeps thread-safe recycling pools of Android drawing and decoding objects, one static pool per
 * type, so callers can reuse instances instead of allocating new ones. Each pool is a
 * last-in-first-out stack guarded by the pool's own lock. c(T) pushes an instance once the
 * subclass accepts it, and c() or d() pops the newest one, creating a fresh one through b() when
 * the stack is empty. Subclasses plug in three hooks: b() creates, a(T) resets on an obtain that
 * asks for it, and b(T) decides on recycle whether the object may be stored, and may clear it
 * first.
 */
package rapid.decoder.a;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class f<T> {

    /**
     * Every pool built in the process is appended here by the constructor; the list is created
     * lazily and guarded by the class lock, not by any pool's own lock.
     */
    private static ArrayList<f<?>> h;

    /**
     * Backing array of the stack: slots 0 to j-1 hold pooled objects and every slot at j or above
     * is null; it stays null until the first accepted recycle.
     */
    private Object[] i;
    /**
     * Number of pooled objects, which is also the index of the next free slot.
     */
    private int j = 0;

    /**
     * The seven static pools below each run this while class f is initialised, so they are all
     * registered at once.
     */
    public f() {
        synchronized (f.class) {
            if (h == null) {
                h = new ArrayList<f<?>>();
            }
            h.add(this);
        }
    }

    /**
     * Obtains with reset: a recycled object passes through the a(T) hook before it is returned,
     * while a newly created one does not.
     */
    public T c() {
        return a(true);
    }

    /**
     * Obtains without reset, for callers that overwrite every field themselves, such as e.a(int,
     * int, int, int).
     */
    public T d() {
        return a(false);
    }

    /**
     * Null is ignored, and the b(T) hook runs outside the lock and can refuse the object, which is
     * then simply dropped. Nothing checks for duplicates, so recycling one object twice stores it
     * twice.
     */
    public void c(T instance) {
        if (instance != null && b(instance)) {
            synchronized (this) {
                if (i == null) {
                    // The array starts with 4 slots.
                    i = new Object[4];
                }
                // Grows by doubling when full: with 4 stored, the fifth push copies them into an
                // 8-slot array, and the ninth push into 16 slots. The array never shrinks.
                if (j >= i.length) {
                    final Object[] tmp = new Object[i.length * 2];
                    System.arraycopy(i, 0, tmp, 0, i.length);
                    i = tmp;
                }
                i[j++] = instance;
            }
        }
    }

    @SuppressWarnings("unchecked")
    T a(boolean shallReset) {
        T item;
        synchronized (this) {
            if (i != null && j != 0) {
                // Takes the most recently recycled object.
                item = (T) i[--j];
                // Clears the vacated slot so the pool holds no reference to an object it has
                // handed out.
                i[j] = null;

                if (shallReset) {
                    a(item);
                }
            } else {
                // Empty stack: the subclass factory runs while the pool lock is held, so other
                // obtains on the same pool wait for it.
                item = b();
            }
        }

        return item;
    }

    /**
     * Reset hook for obtains with shallReset true; the default leaves the object as it was
     * recycled.
     */
    protected void a(T instance) {
        // noop
    }

    /**
     * Factory for the empty-stack case; typed obtains such as b.a(int) dereference its result
     * directly.
     */
    protected abstract T b();

    /**
     * Acceptance hook called from c(T); returning false keeps the object out of the pool. The
     * default accepts everything.
     */
    protected boolean b(T instance) {
        return true;
    }

    public static final b a = new b();

    /**
     * Paint pool; it extends the raw type, so the hooks are overridden with Object parameters and
     * forward to the typed overloads.
     */
    public static class b extends f {
        protected Paint a() {
            return new Paint();
        }

        /**
         * Obtains through a(true), so a recycled paint has been through paint.reset() before the
         * flags are applied.
         */
        public Paint a(int flags) {
            Paint paint = (Paint) a(true);
            paint.setFlags(flags);
            return paint;
        }

        protected void a(Paint paint) {
            paint.reset();
        }

        @Override
        protected void a(Object instance) {
            a((Paint) instance);
        }

        @Override
        protected Object b() {
            return a();
        }
    }

    public static final e b = new e();

    public static class e extends f {
        protected Rect a() {
            return new Rect();
        }

        /**
         * Uses a(false) because set(left, top, right, bottom) overwrites all four coordinates, so
         * zeroing first would be wasted work.
         */
        public Rect a(int left, int top, int right, int bottom) {
            Rect rect = (Rect) a(false);
            rect.set(left, top, right, bottom);
            return rect;
        }

        /**
         * Runs only when a caller obtains through c().
         */
        protected void a(Rect rect) {
            rect.set(0, 0, 0, 0);
        }

        @Override
        protected void a(Object instance) {
            a((Rect) instance);
        }

        @Override
        protected Object b() {
            return a();
        }
    }

    public static final d c = new d();

    /**
     * RectF pool with no typed obtain; c() yields a rectangle zeroed by a(RectF), and d() yields
     * it as recycled.
     */
    public static class d extends f {
        protected RectF a() {
            return new RectF();
        }

        protected void a(RectF rect) {
            rect.set(0.0F, 0.0F, 0.0F, 0.0F);
        }

        @Override
        protected void a(Object instance) {
            a((RectF) instance);
        }

        @Override
        protected Object b() {
            return a();
        }
    }

    public static final c d = new c();

    /**
     * Point pool; c() yields a point at 0,0, and d() yields whatever values it was recycled with.
     */
    public static class c extends f {
        protected Point a() {
            return new Point();
        }

        protected void a(Point point) {
            point.set(0, 0);
        }

        @Override
        protected void a(Object instance) {
            a((Point) instance);
        }

        @Override
        protected Object b() {
            return a();
        }
    }

    /**
     * Matrix pool; an obtain through c() sets the matrix back to identity.
     */
    public static final f<Matrix> e = new f() {
        protected Matrix a() {
            return new Matrix();
        }

        protected void a(Matrix matrix) {
            matrix.reset();
        }

        @Override
        protected void a(Object instance) {
            a((Matrix) instance);
        }

        @Override
        protected Object b() {
            return a();
        }
    };

    /**
     * Decoder-options pool: recycling clears the reference fields at once, while the scalar fields
     * are restored only on an obtain through c().
     */
    public static final f<BitmapFactory.Options> f = new f() {
        protected BitmapFactory.Options a() {
            return new BitmapFactory.Options();
        }

        @SuppressLint("NewApi")
        protected void a(BitmapFactory.Options options) {
            // Nested version checks touch each field only on API levels that have it:
            // inPreferQualityOverSpeed from 10, inMutable from 11 and inPremultiplied from 19, so
            // on API 9 none of the three is written.
            if (Build.VERSION.SDK_INT >= 10) {
                options.inPreferQualityOverSpeed = false;
                if (Build.VERSION.SDK_INT >= 11) {
                    options.inMutable = false;
                    if (Build.VERSION.SDK_INT >= 19) {
                        options.inPremultiplied = true;
                    }
                }
            }
            options.inDensity = 0;
            options.inDither = true;
            options.inInputShareable = false;
            options.inJustDecodeBounds = false;
            options.inPurgeable = false;
            options.inSampleSize = 0;
            options.inScaled = true;
            options.inScreenDensity = 0;
            options.inTargetDensity = 0;
            options.mCancel = false;
            options.outHeight = 0;
            options.outWidth = 0;
        }

        @Override
        protected void a(Object instance) {
            a((BitmapFactory.Options) instance);
        }

        @Override
        protected Object b() {
            return a();
        }

        // Runs on every recycle and always accepts, but first nulls the object-valued fields so a
        // pooled options object keeps no reuse bitmap, temp buffer or MIME string reachable.
        @SuppressLint("NewApi")
        protected boolean b(BitmapFactory.Options options) {
            if (Build.VERSION.SDK_INT >= 11) {
                options.inBitmap = null;
            }
            options.inPreferredConfig = null;
            options.inTempStorage = null;
            options.outMimeType = null;
            return true;
        }

        @Override
        protected boolean b(Object instance) {
            return b((BitmapFactory.Options) instance);
        }
    };

    public static final a_2 g = new a_2();

    /**
     * Canvas pool. The names cross over: the overridden a(Object) reset hook calls b(Canvas), and
     * the overridden b(Object) acceptance hook calls a(Canvas).
     */
    public static class a_2 extends f {
        protected Canvas a() {
            return new Canvas();
        }

        /**
         * Obtains through a(true), so b(Canvas) has run on a recycled canvas before the given
         * bitmap is attached.
         */
        public Canvas a(Bitmap bitmap) {
            Canvas canvas = (Canvas) a(true);
            canvas.setBitmap(bitmap);
            return canvas;
        }

        @Override
        protected void a(Object instance) {
            b((Canvas) instance);
        }

        /**
         * Lazily resolved reflection handles used by a(Canvas) below API 11; inside a_2 these
         * names mean these fields, not the pool's own h, i and j.
         */
        private Field h;
        private Field i;
        private Field j;
        private Field k;
        private Method l;
        private Method m;

        /**
         * Detaches a canvas before it is pooled, and the result tells the pool whether to keep it.
         * On API 14 and later setBitmap(null) is enough. On API 11 to 13 it always refuses, so
         * those canvases are dropped.
         */
        protected boolean a(Canvas canvas) {
            if (Build.VERSION.SDK_INT >= 14) {
                canvas.setBitmap(null);
                return true;
            } else if (Build.VERSION.SDK_INT >= 11) {
                return false;
            }
            // Older platforms: swap in a fresh native canvas through reflection
            try {
                // All six handles are resolved before the canvas is touched, so a platform lacking
                // any of them throws here and the canvas is refused unchanged.
                if (h == null) {
                    h = Canvas.class.getDeclaredField("mNativeCanvas");
                    h.setAccessible(true);
                }
                if (i == null) {
                    i = Canvas.class.getDeclaredField("mBitmap");
                    i.setAccessible(true);
                }
                if (j == null) {
                    j = Canvas.class.getDeclaredField("mGL");
                    j.setAccessible(true);
                }
                if (l == null) {
                    l = Canvas.class.getDeclaredMethod("initRaster", int.class);
                    l.setAccessible(true);
                }
                if (k == null) {
                    k = Canvas.class.getDeclaredField("mDensity");
                    k.setAccessible(true);
                }
                if (m == null) {
                    m = Canvas.class.getDeclaredMethod("finalizer", int.class);
                    m.setAccessible(true);
                }

                // A non-null mGL makes it refuse the canvas without changing it.
                if (j.get(canvas) != null) {
                    return false;
                }

                // Frees the current native canvas through the static finalizer when its handle is
                // non-zero, then creates a new one with initRaster(0) and stores its handle, so
                // the Java object now wraps a fresh native canvas.
                int nativeCanvas = h.getInt(canvas);
                if (nativeCanvas != 0) {
                    m.invoke(null, nativeCanvas);
                }
                int newCanvas = (Integer) l.invoke(null, 0);
                h.set(canvas, newCanvas);

                // Clears the bitmap reference and the density so nothing from the previous use
                // stays attached.
                i.set(canvas, null);
                k.set(canvas, 0);

                return true;
            } catch (Exception ex) {
                // Any reflection failure, whether a missing member or an error during invocation,
                // refuses the canvas.
                return false;
            }
        }

        @Override
        protected Object b() {
            return a();
        }

        /**
         * Runs on obtains through c() and a(Bitmap). setMatrix(null) restores the identity matrix,
         * the draw filter is removed, and the clip is intersected with the rectangle from 0,0 to
         * Integer.MAX_VALUE.
         */
        protected void b(Canvas canvas) {
            canvas.clipRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
            canvas.setDrawFilter(null);
            canvas.setMatrix(null);
        }

        @Override
        protected boolean b(Object instance) {
            return a((Canvas) instance);
        }
    }
}
