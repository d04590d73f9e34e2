/*
 * Holds the bus event classes of a promotion's life: showing and closing, loading, dock showing
 * and hiding, video playback and clicks. Almost all of them extend PlacementEvent and carry only
 * the final placement string, so subscribers tell them apart by class. PromotionLoadFailedEvent
 * stands apart: it has its own fields and no PlacementEvent base. Every nested class is static
 * with final fields, so an instance cannot change after it is posted.
 */
package com.quaderia.sdk.internal.events;

/**
 * The promotion events the public listeners hear. Each names the placement (breakpoint name) it
 * is about.
 */
public final class PromotionEvents {

    /**
     * Private, so the holder itself is never instantiated; only the nested classes are used.
     */
    private PromotionEvents() {
    }

    /** Base of the events below; nothing subscribes to it. */
    public abstract static class PlacementEvent {
        public final String placement;

        /**
         * Package-private, so only classes in this package can extend PlacementEvent.
         */
        PlacementEvent(String placement) {
            this.placement = placement;
        }
    }

    /** Posted just before PromotionActivity is started; a promotion is open from here on. */
    public static final class PromotionShownEvent extends PlacementEvent {
        public PromotionShownEvent(String placement) {
            super(placement);
        }
    }

    /** Posted by PromotionActivity once it shows the promotion. */
    public static final class PromotionDidOpenEvent extends PlacementEvent {
        public PromotionDidOpenEvent(String placement) {
            super(placement);
        }
    }

    /** Posted by PromotionActivity when the user closes it. */
    public static final class PromotionCloseEvent extends PlacementEvent {
        public PromotionCloseEvent(String placement) {
            super(placement);
        }
    }

    /** Posted by PromotionActivity when it is gone; no promotion is open from here on. */
    public static final class PromotionClosedEvent extends PlacementEvent {
        /**
         * From the javadocs above, a promotion's events arrive as shown, did open, close and then
         * closed.
         */
        public PromotionClosedEvent(String placement) {
            super(placement);
        }
    }

    /** Posted when a single promotion load is requested. */
    public static final class PromotionLoadStartEvent extends PlacementEvent {
        public PromotionLoadStartEvent(String placement) {
            super(placement);
        }
    }

    /** Posted when a breakpoint has been loaded. */
    public static final class PromotionLoadFinishedEvent extends PlacementEvent {
        public PromotionLoadFinishedEvent(String placement) {
            super(placement);
        }
    }

    /** Posted when a load is cancelled while it runs. */
    public static final class PromotionLoadCancelledEvent extends PlacementEvent {
        public PromotionLoadCancelledEvent(String placement) {
            super(placement);
        }
    }

    /**
     * Posted when a promotion load fails: requestKey is the pending request's key, breakpoint the
     * breakpoint name, status the HTTP status or RequestException code.
     */
    public static final class PromotionLoadFailedEvent {
        public final String requestKey;
        /**
         * Holds the breakpoint name, which the other events carry as placement.
         */
        public final String breakpoint;
        /**
         * Holds either an HTTP status or a RequestException code; nothing in this class tells the
         * two apart.
         */
        public final int status;
        public final String message;

        public PromotionLoadFailedEvent(String requestKey, String breakpoint, int status, String message) {
            this.requestKey = requestKey;
            this.breakpoint = breakpoint;
            this.status = status;
            this.message = message;
        }
    }

    /**
     * A start and finish pair around a dock being shown; each carries only the placement.
     */
    public static final class DockShowStartEvent extends PlacementEvent {
        public DockShowStartEvent(String placement) {
            super(placement);
        }
    }

    public static final class DockShowFinishedEvent extends PlacementEvent {
        public DockShowFinishedEvent(String placement) {
            super(placement);
        }
    }

    /**
     * The hide counterpart of the show pair above, again carrying only the placement.
     */
    public static final class DockHideStartEvent extends PlacementEvent {
        public DockHideStartEvent(String placement) {
            super(placement);
        }
    }

    public static final class DockHideFinishedEvent extends PlacementEvent {
        public DockHideFinishedEvent(String placement) {
            super(placement);
        }
    }

    /** Posted by PromotionActivity when the video of a media promotion starts playing. */
    public static final class VideoStartEvent extends PlacementEvent {
        public VideoStartEvent(String placement) {
            super(placement);
        }
    }

    /** Posted by PromotionActivity when the video has played to its end. */
    public static final class VideoFinishedEvent extends PlacementEvent {
        public VideoFinishedEvent(String placement) {
            super(placement);
        }
    }

    /** Posted by PromotionActivity when the video stops before its end. */
    public static final class VideoAbortedEvent extends PlacementEvent {
        /**
         * Either this event or VideoFinishedEvent ends a video that has started.
         */
        public VideoAbortedEvent(String placement) {
            super(placement);
        }
    }

    /** Posted when the user clicks a promotion (or one of its apps). */
    public static final class ClickEvent extends PlacementEvent {
        /**
         * The same event covers a click on the promotion itself and on one of its apps.
         */
        public ClickEvent(String placement) {
            super(placement);
        }
    }
}
