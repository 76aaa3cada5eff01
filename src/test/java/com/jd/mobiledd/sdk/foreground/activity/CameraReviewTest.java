package com.jd.mobiledd.sdk.foreground.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CompoundButton;

import com.jd.mobiledd.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The camera review screen as drawn (no login: the sandbox of drawn screens loads no native toolkit). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraReviewTest {
    @Test
    public void theOriginalBoxShowsOnBlackTickedOrNot() {
        CompoundButton original = Robolectric.buildActivity(ActivityCameraReview.class).setup().get()
                .findViewById(R.id.originalCheckBox);
        int unticked = lightPixels(original);
        original.setChecked(true);
        assertTrue(unticked > 0 && lightPixels(original) > 2 * unticked);
    }

    /** The light pixels of a check box's button, drawn on the screen's black. */
    private static int lightPixels(CompoundButton box) {
        Bitmap b = Bitmap.createBitmap(box.getCompoundPaddingLeft(), box.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xff000000);
        box.draw(c);
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) {
            if ((b.getPixel(x, y) & 0xff) > 0x80) n++;
        }
        return n;
    }
}
