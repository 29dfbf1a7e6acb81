/*
 * Drives the crop screen under Robolectric with one path as both source and save target. It checks
 * that turning left and right swaps the crop's orientation. It checks that confirming writes the
 * rotated crop back over the source and returns that path with RESULT_OK. It also checks that a
 * missing file shows its message and closes the screen.
 */
package com.eldaren.prints.partsmall.module.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.edmodo.cropper.CropImageView;
import com.eldaren.prints.partsmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /**
     * Both extras get the same path, so saving overwrites the source file; the first test depends
     * on this when it decodes that file after confirming.
     */
    private static CropImageActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra("extra_image_old_path_tag", path);
        intent.putExtra("extra_image_save_path_tag", path);
        // setup() takes the activity through its launch lifecycle, so the picture is already
        // loaded into the crop view when the test reads it.
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    /**
     * A square picture counts as not portrait: 60x60 gives false because the comparison is strict.
     */
    private static boolean portrait(Bitmap picture) {
        return picture.getHeight() > picture.getWidth();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Draining the main looper runs anything the click posted, so the next assertion sees the
        // finished rotation or save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rotatesLeftAndRightAndSavesTheCrop() throws Exception {
        // An 80x60 source is landscape; one left turn makes the crop 60 wide and 80 high, and one
        // right turn undoes it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageActivity crop = open(file.getPath());
        CropImageView view = crop.findViewById(R.id.question_img);
        assertFalse(portrait(view.getCroppedImage()));
        click(crop, R.id.question_photo_view_turn_left_btn);
        assertTrue(portrait(view.getCroppedImage()));
        click(crop, R.id.question_photo_view_turn_right_btn);
        assertFalse(portrait(view.getCroppedImage()));
        // Left, right, right nets one right quarter turn, so the file saved after confirming must
        // be portrait.
        click(crop, R.id.question_photo_view_turn_right_btn);
        click(crop, R.id.tv_tb_next);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(file.getPath(), shadowOf(crop).getResultIntent().getStringExtra("extra_image_save_path_tag"));
        assertTrue(portrait(BitmapFactory.decodeFile(file.getPath())));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aMissingPictureShowsItsMessageAndCloses() {
        // decoding a missing file gives null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Nothing is written to this path, so the screen opens on a file that does not exist.
        CropImageActivity crop = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        assertEquals(crop.getString(R.string.text_image_not_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }
}
