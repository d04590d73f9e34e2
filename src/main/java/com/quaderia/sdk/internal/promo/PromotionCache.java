/*
 * Reads cached breakpoint JSON files from a breakpoints folder under the base storage directory,
 * and builds lists of image requests for promotions. loadBreakpoint and loadBreakpointSettings
 * both find a file by breakpoint name through getBreakpointsDir. Each returns null when the file
 * is missing or cannot be read or parsed, but only loadBreakpoint checks expiry. The add*Images
 * methods append ImageRequest objects to a list the caller supplies, using createImageSource or
 * createSimpleImageSource to turn each PromotionImage into an ImageSource.
 */
package com.quaderia.sdk.internal.promo;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.quaderia.sdk.dependencies.image.ImageSource;
import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.internal.ui.PromotionDockBuilder;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.utils.FileUtils;
import com.quaderia.sdk.internal.utils.StorageUtils;
import com.quaderia.sdk.internal.utils.TouchUtils;
import com.quaderia.sdk.internal.views.grid.GridSizes;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionCache {
    /**
     * Every method is static, so this shared instance carries no state.
     */
    static PromotionCache instance = new PromotionCache();


    public static PromotionCache getInstance() {
        return instance;
    }


    /**
     * Returns null in three cases: there is no file, reading or JSON parsing fails, or the
     * settings have expired. An expired file is also deleted, so later loads find nothing. A file
     * without a settings entry never expires. The promotion entry is optional, so a breakpoint can
     * have a null promotion.
     */
    public static Breakpoint loadBreakpoint(Context context, String breakpointName) {
        Breakpoint breakpoint = null;
        File file = new File(getBreakpointsDir(context), breakpointName);
        if (file.exists()) {
            try {
                JSONObject json = new JSONObject(FileUtils.readToString(file));
                String name = json.getString("name");
                BreakpointSettings breakpointSettings = json.has("settings") ? new BreakpointSettings(json.getString("settings")) : null;
                // Expired breakpoints are deleted instead of being loaded
                if (breakpointSettings == null || System.currentTimeMillis() <= breakpointSettings.expirationTime) {
                    breakpoint = new Breakpoint(name, breakpointSettings, json.has("promotion") ? Promotion.fromJson(json.getString("promotion")) : null);
                } else {
                    file.delete();
                }
            } catch (IOException e) {
                Log.e("Xplode.PromotionCache", "Failed to load breakpoint " + breakpointName + " from " + file, e);
            } catch (JSONException e) {
                Log.e("Xplode.PromotionCache", "Failed to load breakpoint " + breakpointName + "from " + file, e);
            }
        }
        return breakpoint;
    }

    /**
     * Reads only the settings entry and neither checks expiry nor deletes anything. It can
     * therefore return settings for a breakpoint that loadBreakpoint would discard.
     */
    public static BreakpointSettings loadBreakpointSettings(Context context, String breakpointName) {
        File file = new File(getBreakpointsDir(context), breakpointName);
        if (!file.exists()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(FileUtils.readToString(file));
            return json.has("settings") ? new BreakpointSettings(json.getString("settings")) : null;
        } catch (IOException e) {
            Log.e("Xplode.PromotionCache", "Failed to load breakpoint settings for breakpoint " + breakpointName + "from " + file, e);
            return null;
        } catch (JSONException e) {
            Log.e("Xplode.PromotionCache", "Failed to load breakpoint settings for breakpoint " + breakpointName + "from " + file, e);
            return null;
        }
    }

    /**
     * Adds one request per app for at most the first eight apps, each sized 260 by 150 dp
     * converted with the display density. Resizable images carry their size, scale type and
     * upscale option. Every app in that range must have a non-null image.
     */
    static void addRecommendedAppImages(Context context, RecommendedAppsPromotion recommendedAppsPromotion, List list) {
        float density = context.getResources().getDisplayMetrics().density;
        List apps = recommendedAppsPromotion.apps;
        int min = Math.min(apps.size(), 8);
        for (int i = 0; i < min; i++) {
            PromotionImage promotionImage = ((RecommendedAppsPromotion.RecommendedApp) apps.get(i)).image;
            ImageSource source;
            if (promotionImage.resizable) {
                ImageSource.Builder builder = new ImageSource.Builder(promotionImage.url, promotionImage.width, promotionImage.height).scaleType(promotionImage.resizeMode);
                builder.upscale = promotionImage.resizeOption;
                source = builder.build();
            } else {
                source = new ImageSource.Builder(promotionImage.url).build();
            }
            list.add(new ImageRequest(source, TouchUtils.dpToPx(260, density), TouchUtils.dpToPx(150, density), ImageKind.a));
        }
    }

    /**
     * Appends requests in a fixed order: grid icon, landscape image, portrait image, dock icon,
     * then up to ten app icons. The grid icon and app icons use the grid icon size for both sides,
     * and the dock icon uses the dock icon size.
     */
    static void addGridImages(Context context, GridPromotion gridPromotion, List list) {
        int iconSize = GridSizes.getIconSize(context);
        PromotionImage promotionImage = gridPromotion.icon;
        if (promotionImage != null) {
            list.add(new ImageRequest(createImageSource(promotionImage), iconSize, iconSize, ImageKind.a));
        }
        PromotionImage landscapeImage = gridPromotion.getOrientationImage(Configuration.ORIENTATION_LANDSCAPE);
        if (landscapeImage != null) {
            // The landscape request passes the two screen-size entries in the reverse order from
            // the portrait request below.
            int[] screenSize = TouchUtils.getScreenSize(context);
            list.add(new ImageRequest(createSimpleImageSource(landscapeImage), screenSize[1], screenSize[0], ImageKind.b));
        }
        PromotionImage portraitImage = gridPromotion.getOrientationImage(Configuration.ORIENTATION_PORTRAIT);
        if (portraitImage != null) {
            int[] screenSize = TouchUtils.getScreenSize(context);
            list.add(new ImageRequest(createSimpleImageSource(portraitImage), screenSize[0], screenSize[1], ImageKind.b));
        }
        PromotionImage dockImage = gridPromotion.dockIcon;
        if (dockImage != null) {
            int dockIconSize = PromotionDockBuilder.getDockIconSize(context);
            list.add(new ImageRequest(createImageSource(dockImage), dockIconSize, dockIconSize, ImageKind.a));
        }
        List apps = gridPromotion.apps;
        int min = Math.min(apps.size(), 10);
        // Every one of these apps must have an icon; createImageSource dereferences it.
        for (int i = 0; i < min; i++) {
            list.add(new ImageRequest(createImageSource(((GridPromotion.GridApp) apps.get(i)).icon), iconSize, iconSize, ImageKind.a));
        }
    }

    /**
     * Differs from createSimpleImageSource only by setting exact on the resizable builder;
     * non-resizable images give the same source.
     */
    public static ImageSource createImageSource(PromotionImage promotionImage) {
        ImageSource source;
        if (promotionImage.resizable) {
            ImageSource.Builder builder = new ImageSource.Builder(promotionImage.url, promotionImage.width, promotionImage.height).scaleType(promotionImage.resizeMode);
            builder.exact = true;
            source = builder.build();
        } else {
            source = new ImageSource.Builder(promotionImage.url).build();
        }
        return source;
    }

    /**
     * Used only for the landscape and portrait grid images.
     */
    private static ImageSource createSimpleImageSource(PromotionImage promotionImage) {
        return promotionImage.resizable ? new ImageSource.Builder(promotionImage.url, promotionImage.width, promotionImage.height).scaleType(promotionImage.resizeMode).build() : new ImageSource.Builder(promotionImage.url).build();
    }

    /**
     * Creates the directory on first use if it is absent, so callers can build file paths in it
     * without checking first.
     */
    public static File getBreakpointsDir(Context context) {
        File file = new File(StorageUtils.getBaseDir(context), "breakpoints");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
