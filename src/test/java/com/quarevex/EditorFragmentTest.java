/*
 * Drives the app from StartActivity through Robolectric with native graphics. story() taps through
 * to a new story, answers each gallery pick with a generated JPEG served by the shadowed content
 * resolver, and reaches the EditorFragment; each test then checks the editor's views and bitmaps.
 * Every helper reads the activity field, so story() must come first, or a caller must set activity
 * itself, as ViewGalleryFragmentTest does. show() must follow any tap that changes screens,
 * because the helpers look views up by id and by fixed child positions that exist only once the
 * new screen is in place.
 */
package com.quarevex;

import static com.ixvalio.split.camera.StartActivityLauncher.draw;
import static com.ixvalio.split.camera.StartActivityLauncher.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garranor.effects.ApplyBitmapEffects;
import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.ixvalio.split.camera.StartActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The editor's five jobs, reached as a user does: home, new story, gallery imports, finish. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFragmentTest {
    /**
     * These colours are compared only through assertNear, because they pass through JPEG
     * compression and scaling before being read back.
     */
    static final int RED = 0xffd02020, GREEN = 0xff20b040, BLUE = 0xff2040d0;
    /**
     * Set by story(); it stays null until then, and every helper below dereferences it.
     */
    StartActivity activity;

    /** Home -> new story -> one gallery pick per colour (a picture with a black square in it) -> finish. */
    void story(int... colours) throws Exception {
        activity = StartActivityLauncher.start().get();
        activity.findViewById(R.id.new_story).performClick();
        // 500 ms lets the switch to the new-story screen finish before its import button is looked
        // up.
        show(500);
        for (int i = 0; i < colours.length; i++) {
            activity.findViewById(R.id.import_btn).performClick();
            // Takes the intent the import button started for a result; no gallery app runs, so the
            // test answers the pick itself.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colours[i]);
            // The black square covers x 100..199 and y 150..249 of the 300 x 400 picture, so it is
            // centred on the picture's centre at (150, 200). colourAt reads away from it, while
            // the effect test reads exactly at the centre.
            for (int y = 150; y < 250; y++)
                for (int x = 100; x < 200; x++)
                    picture.setPixel(x, y, Color.BLACK);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
            // Each pick gets its own uri, ending in 1, 2, 3, so each registered stream answers
            // only its own pick.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (i + 1));
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
            // Delivers the pick as the gallery would, with the uri as data; show(0) then lets the
            // editor load it before the next import.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
            show(0);
        }
        activity.findViewById(R.id.finish_btn).performClick();
        // Completes the transition that finish starts, so the assertion sees the editor rather
        // than the previous screen.
        show(0);
        assertTrue(screen() instanceof EditorFragment);
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
    }

    /**
     * Runs the looper for ms, then the screen transition to its end as the display would: one frame starts the
     * fragments' view animations, then they end (Robolectric never advances the drawing time that would end them).
     */
    void show(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this needs a window that is
        // already laid out.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.main_activity_container);
        // Drops the outgoing fragment's views that are kept only to play their exit animation;
        // otherwise they would linger in the container and still be drawn.
        container.clearDisappearingChildren();
        for (int i = 0; i < container.getChildCount(); i++)
            container.getChildAt(i).clearAnimation();
        // Runs whatever is still queued on the main looper after the forced frame and the
        // clearing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void png(String name) throws Exception {
        // Settles pending work first, so the snapshot shows the finished screen rather than one
        // caught mid-transition.
        show(0);
        draw(activity.getWindow().getDecorView(), name);
    }

    ViewGroup scrollContent() {
        // Relies on the layout: image_layout's first child holds the slice row at index 0 and the
        // caption at index 1.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.image_layout)).getChildAt(0);
    }

    ImageView slice(int i) {
        return (ImageView) ((ViewGroup) scrollContent().getChildAt(0)).getChildAt(i);
    }

    Bitmap shown(int i) {
        return ((BitmapDrawable) slice(i).getDrawable()).getBitmap();
    }

    TextView caption() {
        return (TextView) scrollContent().getChildAt(1);
    }

    /** Pixel of the slice's colour area (away from its black square). */
    static int colourAt(Bitmap b) {
        // A tenth into each side lands outside the black square. In the 300 x 400 picture that
        // point is (30, 40), while the square starts at (100, 150); scaling to the slice keeps the
        // same proportions.
        return b.getPixel(b.getWidth() / 10, b.getHeight() / 10);
    }

    static void assertNear(int expected, int actual, int tolerance) {
        // Compares blue, green and red separately (shifts 0, 8 and 16) and ignores alpha. The ints
        // widen to doubles, so the tolerance is a delta per channel: an expected channel of 32 and
        // an actual one of 43 pass with 12 but fail with 10.
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, tolerance);
    }

    /** The items of a HorizontalGallery. */
    ViewGroup gallery(int id) {
        // A HorizontalGallery's first child is the container of its items, so item positions are
        // counted from 0 there.
        return (ViewGroup) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    /** Job 1: slices side by side in the order taken, the caption placeholder, a tap selects a slice. */
    @Test
    public void showsTheSlicesInOrderAndSelectsTheTappedOne() throws Exception {
        story(RED, GREEN, BLUE);
        int[] colours = { RED, GREEN, BLUE };
        for (int i = 0; i < 3; i++) {
            // A tolerance of 12 per channel absorbs the JPEG and scaling error in the pixel read.
            assertNear(colours[i], colourAt(shown(i)), 12);
            // Slices are equally wide and placed edge to edge: with slices 240 wide, the lefts are
            // 0, 240 and 480.
            assertEquals(slice(0).getWidth() * i, slice(i).getLeft());
        }
        assertEquals("Enter your text here", caption().getText().toString());
        assertTrue(caption().isShown());

        slice(1).performClick();
        // A selected slice is marked by a yellow ColorDrawable background; unselected slices have
        // no background at all, not a transparent one.
        assertEquals(Color.YELLOW, ((android.graphics.drawable.ColorDrawable) slice(1).getBackground()).getColor());
        assertNull(slice(0).getBackground());
        assertNull(slice(2).getBackground());
        png("editor");
    }

    /** Job 2: an effect from the gallery reaches the selected slice, from its original; a second replaces the first. */
    @Test
    public void appliesEffectsToTheSelectedSliceFromItsOriginal() throws Exception {
        story(RED, BLUE);
        slice(1).performClick();
        Bitmap original = shown(1), other = shown(0);
        ViewGroup effects = gallery(R.id.effect_gallery);
        assertEquals(22, effects.getChildCount());
        for (int i = 0; i < 22; i++)
            assertNotNull(((ImageView) effects.getChildAt(i)).getDrawable());

        Bitmap overlaid = apply(effects, 12, original);
        int x = original.getWidth() / 2, y = original.getHeight() / 2;
        // The centre lies inside the black square, so effect 12 must change even that pixel.
        assertNotEquals(original.getPixel(x, y), overlaid.getPixel(x, y));
        // The other slice keeps the very same bitmap object.
        assertSame(other, shown(0));
        // Effect 4 applied over the overlaid result must equal effect 4 applied to the untouched
        // original. This shows that effects start from the original and a second effect replaces
        // the first; it also assumes gallery position 4 is effect index 4 of ApplyBitmapEffects.
        assertTrue(ApplyBitmapEffects.applyEffect(activity, 4, original).sameAs(apply(effects, 4, overlaid)));
        png("editor-effect");
    }

    Bitmap apply(ViewGroup effects, int position, Bitmap before) throws Exception {
        effects.getChildAt(position).performClick();
        // Waits up to 10 s for slice 1 to show a different bitmap object. The comparison is by
        // identity, so before must be the bitmap shown when the item was clicked, and an effect
        // that returned the same instance would time out.
        assertTrue(waitFor(() -> shown(1) != before, 10000));
        return shown(1);
    }

    /** Job 3: the caption through the text dialog. */
    @Test
    public void setsTheCaptionThroughTheTextDialog() throws Exception {
        story(RED, BLUE);
        activity.findViewById(R.id.text_style_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_text_button).performClick();
        // Pressing OK with an empty field only shows a toast; the dialog stays open.
        assertEquals("Enter text first then click ok", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.saveEditText)).setText("Summer");
        dialog.findViewById(R.id.ok_text_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Summer", caption().getText().toString());

        caption().performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.saveEditText)).setText("Winter");
        // Lets the dialog lay out the new text before its snapshot is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        draw(dialog.getWindow().getDecorView(), "text-dialog");
        // Cancel discards the typed "Winter", so the caption stays "Summer".
        dialog.findViewById(R.id.cancel_text_dialog_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Summer", caption().getText().toString());
    }

    /**
     * Sets the caption the way setsTheCaptionThroughTheTextDialog does, but checks nothing; the
     * dialog used is whichever one Robolectric saw last.
     */
    void caption(String text) {
        activity.findViewById(R.id.text_style_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saveEditText)).setText(text);
        dialog.findViewById(R.id.ok_text_button).performClick();
    }

    /** Job 4: caption font, colour (each swatch shows the colour it gives) and size; a slice tap keeps them. */
    @Test
    public void stylesTheCaptionFontColourAndSize() throws Exception {
        story(RED, BLUE);
        caption("Summer");
        // With the caption set, a second tap on the same button is expected to show the text tools
        // in place of the effect gallery.
        activity.findViewById(R.id.text_style_btn).performClick();
        assertTrue(activity.findViewById(R.id.text_btn_layout).isShown());
        assertFalse(activity.findViewById(R.id.effect_gallery_layout).isShown());

        activity.findViewById(R.id.font_style_btn).performClick();
        ViewGroup fonts = gallery(R.id.font_style_gallery);
        // There is one font item per file in the assets' fonts folder.
        assertEquals(activity.getAssets().list("fonts").length, fonts.getChildCount());
        float[] widths = new float[fonts.getChildCount()];
        for (int i = 0; i < widths.length; i++) {
            fonts.getChildAt(i).performClick();
            assertNotSame(Typeface.DEFAULT, caption().getTypeface());
            widths[i] = caption().getPaint().measureText("Summer");
        }
        // The first two fonts must measure "Summer" more than half a pixel apart, so they are
        // different faces; with fewer than two fonts, widths[1] would throw.
        assertNotEquals(widths[0], widths[1], 0.5f);

        activity.findViewById(R.id.font_color_btn).performClick();
        ViewGroup swatches = gallery(R.id.font_color_gallery);
        assertEquals(20, swatches.getChildCount());
        for (int i = 0; i < 20; i++) {
            swatches.getChildAt(i).performClick();
            Bitmap swatch = ((BitmapDrawable) ((ImageView) swatches.getChildAt(i)).getDrawable()).getBitmap();
            // Each swatch's centre pixel must equal the caption colour exactly in red, green and
            // blue (tolerance 0, alpha ignored).
            assertNear(swatch.getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2), caption().getCurrentTextColor(), 0);
        }
        // This is the last swatch's colour, checked again after the slice tap.
        int colour = caption().getCurrentTextColor();

        activity.findViewById(R.id.font_size_btn).performClick();
        SeekBar size = (SeekBar) activity.findViewById(R.id.font_size_seekbar);
        assertTrue(size.isShown());
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        // Progress maps to sp: 24 gives 24 times scaledDensity in pixels, e.g. 48 px at a
        // scaledDensity of 2.
        size.setProgress(24);
        assertEquals(24 * sp, caption().getTextSize(), 0.01);
        // Progress 5 is expected to leave the size at 24 sp rather than shrink it.
        size.setProgress(5);
        assertEquals(24 * sp, caption().getTextSize(), 0.01);

        Typeface font = caption().getTypeface();
        // Selecting another slice must reset no caption setting: the text, the same Typeface
        // instance, the colour and the size all stay.
        slice(0).performClick();
        assertEquals("Summer", caption().getText().toString());
        assertSame(font, caption().getTypeface());
        assertEquals(colour, caption().getCurrentTextColor());
        assertEquals(24 * sp, caption().getTextSize(), 0.01);
        png("editor-caption");
    }

    /** Job 5: done saves the whole composition (all slices, no selection frame, the caption) for the save screen. */
    @Test
    public void doneComposesTheStoryForTheSaveScreen() throws Exception {
        story(RED, GREEN, BLUE);
        caption("Summer");
        // The three slices sit side by side: slices 200 x 400 would give 600 x 400, a ratio of
        // 1.5, which the saved picture must match within 0.05.
        double ratio = 3.0 * slice(0).getWidth() / slice(0).getHeight();
        // Selects the last slice so that the corner check can show its selection frame is not
        // saved.
        slice(2).performClick();
        activity.findViewById(R.id.done_editor_btn).performClick();
        show(300);
        // A second settling round runs anything the first one queued, so the SaveFragment and its
        // image are in place.
        show(0);
        assertTrue(screen() instanceof SaveFragment);
        Bitmap saved = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        assertEquals(ratio, (double) saved.getWidth() / saved.getHeight(), 0.05);
        int w = saved.getWidth(), h = saved.getHeight();
        // Points a tenth of the way down, at w/30, w/2 and w - w/30, fall inside the first, middle
        // and last slice, each a third of w wide. A tolerance of 24 allows for the composition's
        // rescaling on top of the JPEG error.
        assertNear(RED, saved.getPixel(w / 30, h / 10), 24);
        assertNear(GREEN, saved.getPixel(w / 2, h / 10), 24);
        assertNear(BLUE, saved.getPixel(w - w / 30, h / 10), 24);
        // The bottom-right corner of the selected slice must still be blue, not covered by the
        // yellow selection frame.
        assertNear(BLUE, saved.getPixel(w - 1, h - 1), 24);
        int light = 0;
        for (int x = 0; x < w; x++) {
            int p = saved.getPixel(x, h / 2);
            // Counts near-white pixels along the middle row; the test expects these only from the
            // caption's drawn text.
            if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200)
                light++;
        }
        assertTrue("caption drawn", light > 3);
    }
}
