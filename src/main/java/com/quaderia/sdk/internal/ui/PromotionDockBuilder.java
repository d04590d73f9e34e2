/*
 * Creates every dock view in code and returns them in a Result, so callers can later fill the logo
 * and change the texts. The root is a FrameLayout holding a background view and, above it, a
 * horizontal row: logo, a weighted text column, then a button. Every size is given in dp and
 * converted with the context's display density. The root's layout gravity pins it to one edge of a
 * FrameLayout parent.
 */
package com.quaderia.sdk.internal.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderia.sdk.internal.utils.TouchUtils;
import com.quaderia.sdk.internal.views.DockBackground;

/**
 * Builds the views of a promotion dock in code: a bar with a logo, the title, the subtitle and a
 * button, laid out to sit at the top or the bottom of the screen.
 */
public final class PromotionDockBuilder {

    /** Tag of the subtitle view, so a layout adjustment can find it in the dock. */
    public static final String SUBTITLE_TAG = "dock_subtitle";

    /**
     * Height of the content row; the root adds the shadow height to it.
     */
    private static final int DOCK_HEIGHT_DP = 64;
    private static final int ICON_SIZE_DP = 40;
    private static final int SHADOW_DP = 4;
    private static final int PADDING_DP = 8;
    private static final int DOCK_COLOR = 0xF0263238;
    /**
     * Used by both the button's background and the recommended-apps logo square.
     */
    private static final int BUTTON_COLOR = 0xFF43A047;

    /** The views of a built dock. */
    public static final class Result {
        /** The whole dock; its layout params place it at the top or the bottom. */
        public final View root;
        /** Fills the dock; its background is a DockBackground. */
        public final View backgroundView;
        public final ImageView logoView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView buttonView;

        Result(View root, View backgroundView, ImageView logoView, TextView titleView, TextView subtitleView, TextView buttonView) {
            this.root = root;
            this.backgroundView = backgroundView;
            this.logoView = logoView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.buttonView = buttonView;
        }

        /** Shows new texts in the dock; an empty subtitle or button text hides its view. */
        public void setTexts(String title, String subtitle, String buttonText) {
            titleView.setText(title);
            subtitleView.setText(subtitle);
            // TextUtils.isEmpty treats null like "", so a null subtitle also hides the view.
            subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            buttonView.setText(buttonText);
            buttonView.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only the static methods are used; no instance is made.
     */
    private PromotionDockBuilder() {
    }

    /** Side of the dock's logo in pixels: 40 dp, 80 px at density 2.0. */
    public static int getDockIconSize(Context context) {
        return TouchUtils.dpToPx(ICON_SIZE_DP, context.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a dock.
     *
     * @param promotionName
     *            the placement, kept as the dock's tag
     * @param showLogo
     *            whether the logo is shown
     * @param recommendedApps
     *            a recommended-apps dock shows a plain square in the button's colour as its logo
     * @param showButton
     *            whether the button is shown
     * @param top
     *            whether the dock sits at the top of the screen, else at the bottom
     */
    public static Result build(Context context, String promotionName, String title, String subtitle, String buttonText,
            boolean showLogo, boolean recommendedApps, boolean showButton, boolean top, int columns, int rows) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = TouchUtils.dpToPx(PADDING_DP, density);
        int shadow = TouchUtils.dpToPx(SHADOW_DP, density);

        FrameLayout root = new FrameLayout(context);
        root.setTag(promotionName);
        // The gravity takes effect when the root is placed in a FrameLayout. The height is the
        // content height plus the shadow, both in pixels.
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                TouchUtils.dpToPx(DOCK_HEIGHT_DP, density) + shadow, top ? Gravity.TOP : Gravity.BOTTOM));

        View background = new View(context);
        // The background receives the shadow size in pixels, the same value used for the root
        // height and the content inset.
        background.setBackground(new DockBackground(DOCK_COLOR, shadow));
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // the content leaves the shadow strip free
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        // The inset is at the top of the dock whether the dock sits at the top or the bottom of
        // the screen.
        content.setPadding(padding, shadow, padding, 0);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A GradientDrawable with only a colour paints a plain rectangle. For other docks the logo
        // stays empty here, and ActivitySessionManager.showDock loads the dock icon into it.
        if (recommendedApps) {
            GradientDrawable logoShape = new GradientDrawable();
            logoShape.setColor(BUTTON_COLOR);
            logo.setImageDrawable(logoShape);
        }
        // GONE rather than INVISIBLE, so a hidden logo takes no room and the texts start at the
        // left padding.
        logo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
        int iconSize = getDockIconSize(context);
        content.addView(logo, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the text column all the room the logo and button leave,
        // so long texts ellipsize instead of pushing the button out.
        content.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleView);

        TextView subtitleView = new TextView(context);
        // ActivitySession.applyLayout finds the subtitle by this tag.
        subtitleView.setTag(SUBTITLE_TAG);
        subtitleView.setTextColor(0xFFB0BEC5);
        subtitleView.setTextSize(13);
        // Two lines here; applyLayout reduces it to one.
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(subtitleView);

        TextView buttonView = new TextView(context);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setTextSize(14);
        buttonView.setTypeface(Typeface.DEFAULT_BOLD);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(BUTTON_COLOR);
        // The corner radius is half the padding: with 8 dp padding the corners round by 4 dp.
        buttonBackground.setCornerRadius(padding / 2f);
        buttonView.setBackground(buttonBackground);
        content.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Result result = new Result(root, background, logo, titleView, subtitleView, buttonView);
        // setTexts makes the button visible for any non-empty text, so the showButton check must
        // come after it. For example, buttonText "Install" with showButton false ends up GONE.
        result.setTexts(title, subtitle, buttonText);
        if (!showButton) {
            buttonView.setVisibility(View.GONE);
        }
        return result;
    }
}
