/*
 * Sets up a full-size layer whose tag is the dock's flag key and whose only child is the dock root
 * taken from the activity's session in the promotion registry.
 */
package com.quaderia.sdk.internal.views;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.quaderia.sdk.internal.XplodeSdk;

/**
 * The layer a promotion dock lives in: it covers the activity's content and holds the dock built
 * for the activity's session. Touches outside the dock pass through to the content below.
 */
public final class DockView extends FrameLayout {

    /**
     * @param flagTag
     *            keyFor(activity) followed by the placement, the dock's key in the registry's
     *            flags; it becomes this view's tag
     */
    public DockView(Context context, Activity activity, String flagTag) {
        super(context);
        setTag(flagTag);
        // A view can have only one parent, so the session's root must not already be attached
        // elsewhere when this layer is built.
        addView(XplodeSdk.getPromotionRegistry().getSession(activity).dockView.root);
    }
}
