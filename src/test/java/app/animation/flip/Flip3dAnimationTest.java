/*
 * Checks that Flip3dAnimation, given pivot, scale, translation and alpha, yields a Transformation
 * whose matrix moves a view's corners to where a plain View with the same properties would place
 * them. The reference View's own getMatrix supplies the expected positions. Three corners are
 * compared to within 0.01 pixels, and the alpha must carry over exactly.
 */
package app.animation.flip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The 3D flip animation gives the transformation that the view's own properties would.
 * Rotations go through android.graphics.Camera, whose native part this host leaves empty, so they
 * are not checked here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Flip3dAnimationTest {

    /**
     * Maps the points in place and returns the same array, so callers pass a clone to keep the
     * original corners.
     */
    private static float[] map(Matrix matrix, float... points) {
        matrix.mapPoints(points);
        return points;
    }

    @Test
    public void appliedAnimationMovesTheViewAsItsPropertiesSay() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        Flip3dAnimation flip = Flip3dAnimation.forView(view);
        flip.setPivotX(20);
        flip.setPivotY(10);
        flip.setScaleX(2);
        flip.setScaleY(0.5f);
        flip.setTranslationX(10);
        flip.setTranslationY(-5);
        flip.setAlpha(0.5f);

        Transformation t = new Transformation();
        flip.getTransformation(1000, t);

        View reference = new View(RuntimeEnvironment.getApplication());
        reference.layout(0, 0, 100, 50);
        reference.setPivotX(20);
        reference.setPivotY(10);
        reference.setScaleX(2);
        reference.setScaleY(0.5f);
        reference.setTranslationX(10);
        reference.setTranslationY(-5);
        // These are the top-left, top-right and bottom-right corners as x,y pairs. With the pivot
        // off-centre, a wrong pivot or a wrong order of scale and translation shows as a shifted
        // corner. For example, top-left (0,0) becomes x = 20 + (0 - 20) * 2 + 10 = -10 and y = 10
        // + (0 - 10) * 0.5 - 5 = 0.
        float[] corners = {0, 0, 100, 0, 100, 50};
        assertArrayEquals(map(reference.getMatrix(), corners.clone()), map(t.getMatrix(), corners.clone()), 0.01f);
        assertEquals(0.5f, t.getAlpha(), 0f);
        // forView must give back an equal animation for the same view, so the properties set above
        // stay with that view.
        assertEquals(flip, Flip3dAnimation.forView(view));
    }
}
