package com.ixvalio.split.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.camera.utils.Preview;
import com.quarevex.CreateStoryFragment;
import com.quarevex.EditorFragment;
import com.quarevex.MainFragment;
import com.utils.GetUriPath;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The story jobs, run from StartActivity as a user runs them: home, camera, gallery pick, finish, later, save, back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StoryTest.JpegCamera.class)
public class StoryTest {

    /** The camera hardware: a shot hands the JPEG bytes of the scene (left half, right half) to the callback. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static int left, right;
        static boolean busy;

        /** Another app holds the camera: opening it fails as the platform's does. */
        @Implementation
        protected static Camera open() {
            if (busy)
                throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(left, right), null);
        }
    }

    ActivityController<StartActivity> controller;
    StartActivity activity;

    @Before
    public void setUp() throws Exception {
        JpegCamera.busy = false;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        controller = StartActivityLauncher.start();
        activity = controller.get();
    }

    @Test
    public void homeRateAndMoreAppsOpenThePlayStore() {
        click(R.id.rate_btn);
        assertEquals("market://details?id=com.ixvalio.split.camera", started().getDataString());
        click(R.id.more_btn);
        assertEquals("market://search?q=pub:Ixvalio", started().getDataString());
    }

    @Test
    public void shutterThenDoneAddsASliceAndRetakeDiscardsIt() throws Exception {
        openStory(R.id.new_story);
        assertFalse(shown(R.id.finish_btn) || shown(R.id.continue_later_btn));
        shoot(Color.RED, Color.GREEN);
        assertEquals(1, thumbnails());
        List<Bitmap> slices = slices();
        assertTrue(near(Color.RED, centre(slices.get(0))));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, slices.get(0).getWidth());

        JpegCamera.left = Color.BLUE;
        click(R.id.shutter);
        waitShown(R.id.camera_click_cancel_btn);
        screen("story-shot");
        click(R.id.camera_click_cancel_btn);
        assertTrue(shown(R.id.shutter));
        assertEquals(1, thumbnails());
        assertEquals(1, slices().size());

        shoot(Color.BLUE, Color.BLUE);
        assertEquals(2, thumbnails());
        assertTrue(shown(R.id.finish_btn) && shown(R.id.continue_later_btn));
        screen("story");
    }

    @Test
    public void flashTogglesAndTheFrontCameraMirrorsTheShot() throws Exception {
        Preview preview = openStory(R.id.new_story);
        click(R.id.flash_btn);
        assertEquals("your device is not flash enabled", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        click(R.id.flash_btn);
        assertTrue(CreateStoryFragment.isFlashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, preview.camera.getParameters().getFlashMode());
        click(R.id.flash_btn);
        assertFalse(CreateStoryFragment.isFlashOn);

        click(R.id.switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.flash_btn);
        assertTrue(CreateStoryFragment.isFlashOn);
        click(R.id.flash_btn);
        assertFalse(CreateStoryFragment.isFlashOn);
        shoot(Color.RED, Color.BLUE);
        assertTrue(near(Color.BLUE, centre(slices().get(0))));

        click(R.id.switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(CreateStoryFragment.isFlashOn);
        shoot(Color.RED, Color.BLUE);
        assertTrue(near(Color.RED, centre(slices().get(1))));
    }

    @Test
    public void aThirdCameraLeavesSwitchAndFlashWorking() throws Exception {
        ShadowCamera.addCameraInfo(2, new Camera.CameraInfo());
        openStory(R.id.new_story);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        click(R.id.switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.flash_btn);
        assertTrue(CreateStoryFragment.isFlashOn);
    }

    @Test
    public void aCameraHeldByAnotherAppIsToldAndGalleryPicksStillWork() throws Exception {
        JpegCamera.busy = true;
        Preview preview = openStory(R.id.new_story);
        assertNull(preview.camera);
        assertEquals("Camera used by other application, please restart your phone",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        click(R.id.shutter);
        click(R.id.switch_camera);
        click(R.id.flash_btn);
        pick(jpeg(Color.GREEN, Color.GREEN));
        assertEquals(1, thumbnails());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceDestroyed(holder);
    }

    @Test
    public void galleryPickAddsASliceAndAnUnreadableOneIsRefused() throws Exception {
        openStory(R.id.new_story);
        pick(jpeg(Color.GREEN, Color.GREEN));
        assertEquals(1, thumbnails());
        assertTrue(near(Color.GREEN, centre(slices().get(0))));

        pick("not a picture".getBytes());
        assertEquals("This image can't be used, please choose another one", ShadowToast.getTextOfLatestToast());
        assertEquals(1, thumbnails());
    }

    @Test
    public void finishOpensTheEditorFromTwoSlicesAndTheFifthOpensItByItself() throws Exception {
        openStory(R.id.new_story);
        shoot(Color.RED, Color.RED);
        shoot(Color.BLUE, Color.BLUE);
        click(R.id.finish_btn);
        assertTrue(activity.currentFragment instanceof EditorFragment);
        assertTrue(shown(R.id.image_layout));

        activity.onBackPressed();
        answer("Realy want to start over.?", true);
        assertTrue(activity.currentFragment instanceof CreateStoryFragment);
        openPreview();
        for (int i = 0; i < 5; i++)
            pick(jpeg(Color.GREEN, Color.GREEN));
        assertTrue(activity.currentFragment instanceof EditorFragment);
    }

    @Test
    public void continueLaterSetsTheStoryAsideAndResumeBringsItBackInOrder() throws Exception {
        openStory(R.id.new_story);
        shoot(Color.RED, Color.RED);
        shoot(Color.BLUE, Color.BLUE);
        click(R.id.continue_later_btn);
        idle(500);
        assertTrue(activity.currentFragment instanceof MainFragment);
        assertEquals(0, slices().size());
        assertEquals(2, GetUriPath.ListDir(folder(StaticUtils.resumeFolder)).size());

        openStory(R.id.resume_btn);
        assertTrue(StartActivityLauncher.waitFor(() -> thumbnails() == 2, 5000));
        List<Bitmap> slices = slices();
        assertTrue(near(Color.RED, centre(slices.get(0))) && near(Color.BLUE, centre(slices.get(1))));
        assertEquals(0, GetUriPath.ListDir(folder(StaticUtils.resumeFolder)).size());
        assertTrue(shown(R.id.finish_btn));
    }

    @Test
    public void continueLaterKeepsTheSlicesItCouldNotSetAside() throws Exception {
        openStory(R.id.new_story);
        shoot(Color.RED, Color.RED);
        shoot(Color.BLUE, Color.BLUE);
        block(StaticUtils.resumeFolder);
        click(R.id.continue_later_btn);
        idle(500);
        assertEquals(2, slices().size());
    }

    @Test
    public void aStoryThatCannotBeWrittenIsNeitherShownAsSavedNorShared() throws Exception {
        openStory(R.id.new_story);
        shoot(Color.RED, Color.RED);
        shoot(Color.BLUE, Color.BLUE);
        click(R.id.finish_btn);
        File temp = block(StaticUtils.tempFolder);
        click(R.id.done_editor_btn);
        idle(400);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.currentFragment instanceof EditorFragment);

        assertTrue(temp.delete());
        click(R.id.done_editor_btn);
        idle(400);
        block(StaticUtils.SAVE_IMAGE_FOLDER);
        click(R.id.save_btn);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        block("temp");
        click(R.id.loved_btn);
        click(R.id.share_pic_btn);
        assertNull(started());

        // made again (its file is gone by then), the save screen opens and the app goes home
        controller.recreate();
        activity = controller.get();
        idle(500);
        assertTrue(shown(R.id.new_story));
    }

    @Test
    public void saveScreenSavesSharesAndGoesBackToANewStory() throws Exception {
        openStory(R.id.new_story);
        shoot(Color.RED, Color.RED);
        shoot(Color.BLUE, Color.BLUE);
        click(R.id.finish_btn);
        click(R.id.done_editor_btn);
        idle(400);

        click(R.id.save_btn);
        assertEquals("Image save in gallery", ShadowToast.getTextOfLatestToast());
        String[] saved = folder(StaticUtils.SAVE_IMAGE_FOLDER).list();
        assertTrue(saved.length == 1 && saved[0].matches("Split_Story_\\d{8}_\\d{6}\\.jpg"));

        click(R.id.loved_btn);
        screen("save");
        click(R.id.give_star_btn);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        click(R.id.share_pic_btn);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        click(R.id.share_app_btn);
        assertEquals("text/plain", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        activity.onBackPressed();
        assertFalse(shown(R.id.loved_share_layout));
        click(R.id.new_btn);
        answer("Exit to main menu.?", false);
        activity.onBackPressed();
        answer("Exit to main menu.?", true);
        assertTrue(activity.currentFragment instanceof MainFragment);
    }

    @Test
    public void backAsksBeforeLeavingTheStoryAndTheApp() throws Exception {
        openStory(R.id.new_story);
        shoot(Color.RED, Color.RED);
        assertTrue(new File(folder(StaticUtils.resumeFolder), "Split9.cjpg").createNewFile());
        activity.onBackPressed();
        answer("Exit to main menu.?", false);
        assertTrue(activity.currentFragment instanceof CreateStoryFragment);
        activity.onBackPressed();
        answer("Exit to main menu.?", true);
        assertTrue(activity.currentFragment instanceof MainFragment);
        assertEquals(0, slices().size());
        assertEquals(0, GetUriPath.ListDir(folder(StaticUtils.resumeFolder)).size());

        activity.onBackPressed();
        answer("Do you want to exit.?", true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheAppEmptiesTheTempFolderButKeepsASetAsideStory() throws Exception {
        openStory(R.id.new_story);
        shoot(Color.RED, Color.RED);
        assertTrue(new File(folder(StaticUtils.resumeFolder), "Split9.cjpg").createNewFile());
        controller.pause().stop().destroy();
        assertEquals(0, GetUriPath.ListDir(folder(StaticUtils.tempFolder)).size());
        assertEquals(1, GetUriPath.ListDir(folder(StaticUtils.resumeFolder)).size());
    }

    // ---- the user's hands and eyes ----

    void click(int id) {
        assertTrue(activity.getResources().getResourceEntryName(id) + " is shown", shown(id));
        activity.findViewById(id).performClick();
        idle(0);
    }

    boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void waitShown(int id) throws Exception {
        assertTrue(StartActivityLauncher.waitFor(() -> shown(id), 5000));
    }

    /** Opens the story screen from home and, once its preview is placed, creates its surface. */
    Preview openStory(int button) {
        click(button);
        return openPreview();
    }

    /** The window system's part: the preview's surface is created and sized when it is shown. */
    Preview openPreview() {
        idle(500);
        Preview preview = (Preview) ((ViewGroup) activity.findViewById(R.id.camera_view)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        }
        return preview;
    }

    void shoot(int left, int right) throws Exception {
        JpegCamera.left = left;
        JpegCamera.right = right;
        click(R.id.shutter);
        waitShown(R.id.camera_pick_done_btn);
        click(R.id.camera_pick_done_btn);
    }

    /** Import, then the gallery answers the pick with a content uri whose bytes are given. */
    void pick(byte[] bytes) {
        click(R.id.import_btn);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/" + bytes.length);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle(0);
    }

    void answer(String question, boolean yes) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(500);
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    int thumbnails() {
        return ((ViewGroup) activity.findViewById(R.id.top_layout)).getChildCount();
    }

    File folder(String name) {
        return new File(SaveImage.getDirectoryPath(activity, name));
    }

    /** Storage refuses writes into the folder: a plain file stands where it would be. */
    File block(String name) throws Exception {
        File folder = folder(name);
        SaveImage.deleteDirectory(folder);
        assertTrue(folder.createNewFile());
        return folder;
    }

    /** The slices the story holds, in story order (the temp folder's listing, as the editor reads it). */
    List<Bitmap> slices() {
        List<Bitmap> slices = new ArrayList<>();
        for (File f : GetUriPath.ListDir(folder(StaticUtils.tempFolder)))
            slices.add(BitmapFactory.decodeFile(f.getPath()));
        return slices;
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static boolean near(int expected, int pixel) {
        return Math.abs(Color.red(expected) - Color.red(pixel)) < 60 && Math.abs(Color.green(expected) - Color.green(pixel)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 60;
    }

    static byte[] jpeg(int left, int right) {
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, 240, 640, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Draws the screen (the shown fragment's view; the decor would still hold the slid-out one). */
    void screen(String name) throws Exception {
        StartActivityLauncher.draw(((ViewGroup) activity.findViewById(R.id.main_activity_container)).getChildAt(0), name);
    }
}
