package com.ixvalio.split.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The app's start here: Robolectric plays the host that Android is. It does the host's part only (grants the
 * manifest's permissions as the installer does, starts the stand-in ad server on the manifest's address, builds and
 * resumes StartActivity, runs the main looper), then prints what the screen shows and writes target/home.png.
 * Run: mvn -q test -Dtest=StartActivityLauncher (the tests use its helpers too).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityLauncher {

    @Test
    public void launch() throws Exception {
        AdServer server = startServer();
        try {
            StartActivity activity = start().get();
            idleFor(2000);
            System.out.println("StartActivity shows:");
            describe(activity.getWindow().getDecorView(), "  ");
            File png = draw(activity.getWindow().getDecorView(), "home");
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Grants the manifest's permissions as the installer would. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Starts the stand-in ad server on the address the manifest gives the SDK. */
    public static AdServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        return AdServer.start(info.metaData.getString("com.quaderia.sdk.SERVER_URL"));
    }

    /** Grants the permissions, then builds, starts and resumes StartActivity and runs the main looper. */
    public static ActivityController<StartActivity> start() throws Exception {
        grantPermissions();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper for about ms milliseconds, letting background work post back. */
    public static void idleFor(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** Runs the main looper until condition holds or ms pass; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Draws a view tree to target/NAME.png. */
    public static File draw(View view, String name) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 480, height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void describe(View view, String indent) {
        if (view.getId() != View.NO_ID && view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + "): " + (view.isShown() ? "shown" : "hidden"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), indent);
    }
}
