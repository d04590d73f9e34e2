/*
 * Uses an EditorFragmentTest instance only as a helper, setting its activity directly so that its
 * show, screen and png work without story(). The test first checks the empty case from the home
 * screen. It then writes two solid-colour JPEGs into the app's save folder and checks the gallery
 * screen's thumbnails and their order, and finally checks that back returns home.
 */
package com.quarevex;

import static com.ixvalio.split.camera.StartActivityLauncher.draw;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivityLauncher;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** "View gallery" on the home screen shows the saved stories, newest first; back returns home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewGalleryFragmentTest {

    @Test
    public void showsTheSavedStoriesNewestFirstOnlyWhenThereAreSome() throws Exception {
        EditorFragmentTest app = new EditorFragmentTest();
        app.activity = StartActivityLauncher.start().get();
        app.activity.findViewById(R.id.view_gallery).performClick();
        app.show(0);
        // With no saved files, the tap only shows a toast and the home screen stays.
        assertEquals("There is no image in gallery", ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen() instanceof MainFragment);

        String folder = SaveImage.getDirectoryPath(app.activity, StaticUtils.SAVE_IMAGE_FOLDER);
        // The two names differ only in their embedded timestamp, the second being later; it is
        // also written second, and the expected order shows it first.
        save(new File(folder, "Split_Story_20240101_090000.jpg"), Color.RED);
        save(new File(folder, "Split_Story_20240102_090000.jpg"), Color.BLUE);
        app.activity.findViewById(R.id.view_gallery).performClick();
        app.show(0);
        assertTrue(app.screen() instanceof ViewGalleryFragment);
        ViewGroup gallery = (ViewGroup) app.activity.findViewById(R.id.gallery_layout);
        // There is one ImageView per saved file.
        assertEquals(2, gallery.getChildCount());
        int[] newestFirst = { Color.BLUE, Color.RED };
        for (int i = 0; i < 2; i++) {
            ImageView item = (ImageView) gallery.getChildAt(i);
            Bitmap thumbnail = ((BitmapDrawable) item.getDrawable()).getBitmap();
            // Thumbnails must be narrower than the 1200-pixel saved picture, so the screen shows a
            // scaled-down copy; each item must also be visible and laid out with a height.
            assertTrue(thumbnail.getWidth() < 1200 && item.isShown() && item.getHeight() > 0);
            // Pixel (10, 10) of a solid picture must be near its colour, with a tolerance of 10
            // per channel for the JPEG error.
            EditorFragmentTest.assertNear(newestFirst[i], thumbnail.getPixel(10, 10), 10);
        }
        app.png("gallery");

        // Back from the gallery must return to MainFragment with its new-story button visible.
        app.activity.onBackPressed();
        app.show(0);
        assertTrue(app.screen() instanceof MainFragment);
        assertTrue(app.activity.findViewById(R.id.new_story).isShown());
    }

    static void save(File file, int colour) throws Exception {
        Bitmap story = Bitmap.createBitmap(1200, 700, Bitmap.Config.ARGB_8888);
        story.eraseColor(colour);
        // try-with-resources closes the stream, so the whole JPEG is written before the gallery
        // reads the folder. FileOutputStream throws FileNotFoundException if the folder from
        // getDirectoryPath does not exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            story.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
