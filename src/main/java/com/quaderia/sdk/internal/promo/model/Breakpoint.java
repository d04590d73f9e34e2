/*
 * Value object built from a name, settings and a parsed promotion. enabled is computed once in the
 * constructor and is final, while cached stays mutable and is set after construction.
 */
package com.quaderia.sdk.internal.promo.model;

import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;

import java.io.Serializable;

/**
 * A named place in the app where a promotion can be shown, with its settings and promotion (each
 * may be null). Serializable, since PromotionActivity receives it as the "p" extra.
 */
public final class Breakpoint implements Serializable {

    public final String name;
    public final BreakpointSettings settings;
    public final Promotion promotion;
    /** Set when the breakpoint was read from the cache; reported as "cache":"dyn". */
    public boolean cached;
    /** A breakpoint is enabled when it holds a promotion that can be shown. */
    public final boolean enabled;

    public Breakpoint(String name, BreakpointSettings settings, Promotion promotion) {
        this.name = name;
        this.settings = settings;
        this.promotion = promotion;
        // For example, a GridPromotion with an empty apps list gives false, and a null promotion
        // gives false without isValid being called.
        this.enabled = promotion != null && promotion.isValid();
    }
}
