/*
 * Supplies a ViewPager with one ImageView per recommended app and extends the list as the user
 * pages on. The constructor adds the breakpoint's first page, and addPage posts each non-empty
 * page to the UI thread. Instantiating the last loaded item starts loadNextPage, which subscribes
 * the adapter to the event bus only until the answer to that request arrives. An empty or unusable
 * page stops the paging.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.image.ImageRequest;
import com.quaderia.sdk.dependencies.image.ImageKind;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.XplodeSdk;
import com.quaderia.sdk.internal.events.promotion.PromotionLoadedEvent;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.task.LoadPromotionTask;
import com.quaderia.sdk.internal.ui.session.ActivitySession;
import com.quaderia.sdk.internal.utils.ServerConfig;
import com.quaderia.sdk.internal.utils.TouchUtils;
import com.quaderia.sdk.internal.utils.threading.MainThreadPoster;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a recommended-apps promotion for a RecommendedAppsViewPager, one app (its 260 x 150 dp
 * image) per page. The apps arrive a server page at a time: the first with the promotion, the
 * next ones (LoadPromotionTask, kind 2) once the pager reaches the last app loaded.
 */
public final class RecommendedAppsAdapter extends PagerAdapter {

    /** Told each time a page of apps is added, with the index of its first app, and when an app is tapped. */
    public interface Listener {
        void onAppsLoaded(PromotionView promotionView, Breakpoint breakpoint, RecommendedAppsPromotion.RecommendedApp firstApp,
                String placement, int startIndex);

        void onAppClicked(RecommendedAppsPromotion.RecommendedApp app, int position);
    }

    /** The view that shows the promotion. */
    public interface PromotionView {
        Breakpoint getBreakpoint();
    }

    final Activity activity;
    final PromotionView promotionView;
    final String placement;
    final Listener listener;
    /**
     * RecommendedApp objects in display order; pager position n shows element n.
     */
    final List apps = new ArrayList();
    final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Turns false on an empty page or on an answer that is not a recommended-apps page, and
     * nothing here sets it back, so no further request is made.
     */
    boolean hasMorePages = true;
    /** Key of the page request under way, null while none is. */
    private String pendingKey;
    /**
     * One past the currentPage of the last page added: after page 0 the next request asks for
     * page=1.
     */
    private int nextPage;

    public RecommendedAppsAdapter(Activity activity, PromotionView promotionView, String placement, Listener listener) {
        this.activity = activity;
        this.promotionView = promotionView;
        this.placement = placement;
        this.listener = listener;
        // RecommendedAppsAddTask reports new apps here; the pager hears of them through the adapter
        dataSetObservable.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // The breakpoint's promotion must be a RecommendedAppsPromotion; any other type makes this
        // cast throw.
        addPage((RecommendedAppsPromotion) promotionView.getBreakpoint().promotion);
    }

    /** Adds a page of apps on the main thread. */
    void addPage(RecommendedAppsPromotion page) {
        nextPage = page.currentPage + 1;
        if (!page.apps.isEmpty()) {
            MainThreadPoster.getInstance().postOnUiThread(new RecommendedAppsAddTask(this, page, page.apps));
        } else {
            hasMorePages = false;
        }
    }

    /** Requests the next page of the promotion from the server. */
    void loadNextPage() {
        // With placement "home" and nextPage 1, this asks for serverUrl +
        // "/load_promotion?breakpoint=home&page=1".
        LoadPromotionTask request = new LoadPromotionTask(ServerConfig.getInstance().serverUrl + "/load_promotion?breakpoint="
                + placement + "&page=" + nextPage, nextPage, activity, placement);
        pendingKey = request.getKey();
        // Registering before loadPromotion starts means an answer posted during that call is not
        // missed.
        EventBusHolder.getBus().register(this);
        XplodeSdk.getPromotionHandler().loadPromotion(activity, request);
    }

    @com.squareup.otto.Subscribe
    public void onPageLoaded(PromotionLoadedEvent event) {
        // Kind 2 marks a page request. Answers of other kinds, or to another request, are ignored,
        // and the adapter stays registered.
        if (event.kind != 2 || !event.requestKey.equals(pendingKey)) {
            return;
        }
        EventBusHolder.getBus().unregister(this);
        pendingKey = null;
        // A missing JSON body counts as a failed load and, like a promotion of another type, ends
        // the paging.
        Promotion page = event.promotionJson == null ? null : Promotion.fromJson(event.promotionJson);
        if (page instanceof RecommendedAppsPromotion) {
            addPage((RecommendedAppsPromotion) page);
        } else {
            hasMorePages = false;
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final RecommendedAppsPromotion.RecommendedApp app = (RecommendedAppsPromotion.RecommendedApp) apps.get(position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is built and is the index into apps at that
                // time.
                listener.onAppClicked(app, position);
            }
        });
        imageView.setScaleType(app.image.resizeMode);
        container.addView(imageView);
        // the size and kind of the prefetch (PromotionCache.addRecommendedAppImages)
        float density = container.getResources().getDisplayMetrics().density;
        ActivitySession.loadImage(container.getContext(), imageView, new ImageRequest(
                PromotionCache.createImageSource(app.image), TouchUtils.dpToPx(260, density), TouchUtils.dpToPx(150, density),
                ImageKind.a));
        // Only the last loaded app starts a request, and a pending key blocks a second one. With 5
        // apps, instantiating position 4 asks for the next page; instantiating it again before the
        // answer arrives does nothing.
        if (position == apps.size() - 1 && hasMorePages && pendingKey == null) {
            loadNextPage();
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the ImageView itself, so identity is the test.
        return view == object;
    }
}
