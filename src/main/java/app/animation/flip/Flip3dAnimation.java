/*
 * Keeps a set of view transform properties (alpha, pivot, rotation on three axes, scale,
 * translation) and applies them to a view as a permanent, zero-length Animation. forView hands out
 * one instance per view, and each instance attaches itself to that view. Every geometry setter
 * follows the same steps: record the current bounds, change the field, then invalidate the parent
 * over the old and new bounds together. applyMatrix builds the transform, which is used both for
 * drawing through applyTransformation and for working out bounds in computeBounds.
 */
package app.animation.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class Flip3dAnimation extends Animation {

    /**
     * True when the SDK level, parsed from the string Build.VERSION.SDK, is below Honeycomb.
     */
    public static final boolean isLegacySdk = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Holds one animation per view, and the weak keys let a view be collected even while it is
     * still in this cache.
     */
    private static final WeakHashMap<View, Flip3dAnimation> instances = new WeakHashMap<View, Flip3dAnimation>();

    public static Flip3dAnimation forView(View view) {
        Flip3dAnimation animation = instances.get(view);

        // A cached instance is reused only while it is still the view's current animation; if
        // another animation replaced it, a new one is built and attaches itself to the view in its
        // constructor.
        if (animation == null || animation != view.getAnimation()) {
            animation = new Flip3dAnimation(view);
            instances.put(view, animation);
        }
        return animation;
    }

    private final Camera camera = new Camera();
    private float alpha = 1;
    private float pivotX;
    private float pivotY;
    /**
     * Once either pivot setter runs, both pivot fields are used as given, so setting only pivotX
     * leaves the Y pivot at 0 rather than half the height.
     */
    private boolean pivotSet;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;
    /**
     * Parent-coordinate bounds taken just before a property changes, kept so the old area can be
     * repainted together with the new one.
     */
    private final RectF bounds = new RectF();
    /**
     * Scratch rect for the new bounds in invalidateParent; matrix below is likewise scratch space
     * for computeBounds.
     */
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final WeakReference<View> viewRef;

    private Flip3dAnimation(View view) {
        // Zero duration with fill-after keeps the transformation applied indefinitely, so the
        // fields act like static view transform properties.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    private void invalidateParent() {
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF bounds = this.tempBounds;
            computeBounds(bounds, view);

            // The union covers both the area the view leaves and the area it now covers; floor and
            // ceil round outward so partly covered pixels are repainted too.
            bounds.union(this.bounds);
            View parent = (View) view.getParent();
            parent.invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                         (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        }
    }

    private void resetBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            applyMatrix(t.getMatrix(), view);
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getScrollX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public int getScrollY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    /**
     * Gives the visual position, which is the layout left plus translationX, and 0 once the view
     * is gone.
     */
    public float getLeft() {
        View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public float getTop() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    public void setPivotX(float pivotX) {
        if (!this.pivotSet || this.pivotX != pivotX) {
            // resetBounds must run before the field changes so that bounds holds the old area;
            // every geometry setter below uses the same order.
            resetBounds();
            this.pivotSet = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public void setPivotY(float pivotY) {
        if (!this.pivotSet || this.pivotY != pivotY) {
            resetBounds();
            this.pivotSet = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            resetBounds();
            this.rotationZ = rotationZ;
            invalidateParent();
        }
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            resetBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            resetBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            resetBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            resetBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    /**
     * Turns an absolute X in parent coordinates into a translation, for example left 40 and x 100
     * give translationX 60.
     */
    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            resetBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            resetBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Alpha does not move the view, so no bounds are recorded and only the view itself is
        // invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Scroll is not stored here and goes straight to the view.
     */
    public void setScrollY(int scrollY) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), scrollY);
        }
    }

    public void setScrollX(int scrollX) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    private void computeBounds(RectF bounds, View view) {
        // Starts from the view's local rect and transforms it, then shifts it by the layout
        // position so the result is in parent coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        // Straighten bounds' rect
        if (bounds.right < bounds.left) {
            // The swaps make sure left is at most right and top is at most bottom, which union and
            // the outward rounding in invalidateParent depend on.
            float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void applyMatrix(Matrix t, View view) {
        float w = view.getWidth();
        float h = view.getHeight();
        // Without an explicit pivot, the transform centres on the view, for example 50 for a width
        // of 100.
        float centerX = this.pivotSet ? this.pivotX : w / 2;
        float centerY = this.pivotSet ? this.pivotY : h / 2;
        float rotX = this.rotationX;
        float rotY = this.rotationY;
        float rotZ = this.rotationZ;

        // With no rotation the camera is skipped and the matrix keeps whatever it held before,
        // which is the identity from reset or the Transformation.
        if (rotX != 0 || rotY != 0 || rotZ != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotX);
            camera.rotateY(rotY);
            camera.rotateZ(-rotZ);
            camera.getMatrix(t);
            camera.restore();
            // Moving the pivot to the origin before the rotation and back afterwards makes the
            // camera rotation turn around (centerX, centerY).
            t.preTranslate(-centerX, -centerY);
            t.postTranslate(centerX, centerY);
        }

        float scaleX = this.scaleX;
        float scaleY = this.scaleY;

        if (scaleX != 1 || scaleY != 1) {
            t.postScale(scaleX, scaleY);
            // Moves the pivot back to its place after scaling: w=100, centerX=50, scaleX=2 gives
            // -(0.5)*(100) = -50, so point 50 maps to 100-50 = 50.
            t.postTranslate(-(centerX / w) * (scaleX * w - w), -(centerY / h) * (scaleY * h - h));
        }
        // Translation is applied last, so it is neither scaled nor rotated.
        t.postTranslate(this.translationX, this.translationY);
    }
}
