/*
 * Shows one list of purchased subscriptions in a vertical RecyclerView inside a FrameLayout,
 * backed by a PurchasedAdapter with a load-more module and an empty view. The fragment given to
 * the constructor supplies the context, the view model that fetches further pages for this view's
 * status, and the onDataLoaded callback. refreshData replaces the list and addData appends a page.
 * Each then sets the load-more state from hasMore and reports back to the fragment. When no more
 * pages exist, the footer-with-empty mode is switched on only if the whole list fits on screen,
 * which is checked after layout.
 */
package com.vivo.childrenmode.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.vivo.childrenmode.R;
import com.vivo.childrenmode.bean.SubscriptionInfoBean;
import com.vivo.childrenmode.common.util.DeviceUtils;
import com.vivo.childrenmode.ui.adapter.PurchasedAdapter;
import com.vivo.childrenmode.ui.fragment.PurchasedFragment;
import com.vivo.childrenmode.util.LogUtil2;

import java.util.List;

public class PurchasedLayoutView extends FrameLayout {

    private static final String TAG = "CM.PurchasedRecyclerView";
    public RecyclerView recyclerView;
    private PurchasedAdapter adapter;
    /**
     * Identifies which list this view holds: it goes to the adapter, to loadData and to
     * onDataLoaded.
     */
    private int status;
    private PurchasedFragment fragment;
    private List<SubscriptionInfoBean> subscriptions;

    public PurchasedLayoutView(Context context) {
        super(context);
    }

    public PurchasedLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Only this constructor builds the adapter and the RecyclerView and sets fragment; the two
     * framework constructors set none of these fields.
     */
    public PurchasedLayoutView(PurchasedFragment fragment, List<SubscriptionInfoBean> subscriptionInfoBeans, int status) {
        super(fragment.getContext());
        this.fragment = fragment;
        subscriptions = subscriptionInfoBeans;
        this.status = status;

        adapter = new PurchasedAdapter(R.layout.purchased_layout, subscriptionInfoBeans, this.fragment, status);
        // With this off, load-more is not triggered while the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMore());

        LayoutInflater layoutInflater = LayoutInflater.from(fragment.getContext());
        // Inflated without a parent and then added as a child, so it gets default FrameLayout
        // layout params rather than those of its XML root.
        recyclerView = (RecyclerView) layoutInflater.inflate(R.layout.vertical_recyclerview, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView);

        View emptyView = layoutInflater.inflate(R.layout.custom_empty_layout, null, false);
        DeviceUtils.adaptView(emptyView);
        adapter.setEmptyView(emptyView);
    }

    /**
     * Registered as the adapter's load-more listener. The request is skipped only when hasEmptyView()
     * is true and getLoadMoreStatus() reports LoadMoreStatus.End.
     */
    private void loadMore() {
        LogUtil2.log(TAG, "onLoadMore mStatus=" + status);
        if (!adapter.hasEmptyView() || adapter.getLoadMoreModule().getLoadMoreStatus() != LoadMoreStatus.End) {
            // The view model fetches the next page for this view's status.
            fragment.getViewModel().loadData(status);
        }
    }

    public void addData(List<SubscriptionInfoBean> real_subscriptions, boolean hasMore) {
        LogUtil2.log(TAG, "addData hasMore=" + hasMore + " mstatus=" + status);
        // Appends after the existing items; refreshData replaces them instead.
        adapter.addData(real_subscriptions);
        if (hasMore) {
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            // The 50 ms delay lets the RecyclerView lay out the appended items before
            // updateLoadMoreState reads the visible positions.
            this.postDelayed(()->{
                updateLoadMoreState();
            },50);
        }
        fragment.onDataLoaded(status, true);
    }

    /**
     * If the whole list fits on screen, the footer is also allowed alongside the empty view.
     * Either way, load-more is marked as ended.
     */
    private void updateLoadMoreState() {
        if (isLastItemVisible((LinearLayoutManager) recyclerView.getLayoutManager())) {
            adapter.setFooterWithEmptyEnable(true);
        }
        adapter.getLoadMoreModule().loadMoreEnd();
    }

    public void refreshData(List<SubscriptionInfoBean> real_subscriptions, boolean hasMore) {
        subscriptions = real_subscriptions;
        adapter.setList(subscriptions);
        LogUtil2.log(TAG, "refreshData hasMore=" + hasMore + " mstatus=" + status);
        if (hasMore) {
            // Re-enabled because the branch below disables it; complete leaves the module ready to
            // call loadMore again at the end of the list.
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            // Waits for the new list to be laid out before measuring it, then removes itself, so
            // it runs once per refresh.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LogUtil2.log(TAG, "onGlobalLayout");
                    if (isLastItemVisible((LinearLayoutManager) recyclerView.getLayoutManager())) {
                        adapter.setFooterWithEmptyEnable(true);
                    } else {
                        // The list overflows the screen: load-more is re-enabled only to show its
                        // end state, and the false argument keeps the end view shown rather than
                        // gone.
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().loadMoreEnd(false);
                    }
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        fragment.onDataLoaded(status, true);
    }

    /**
     * Both conditions must hold. For example, if getItemCount() returns 10,
     * findLastCompletelyVisibleItemPosition() must return 9 and
     * findFirstCompletelyVisibleItemPosition() must return 0.
     */
    private boolean isLastItemVisible(LinearLayoutManager layoutManager) {
        // If no item is completely visible, both finders return RecyclerView.NO_POSITION (-1), so
        // the first-position test fails and the result is false.
        boolean isVis = layoutManager.findLastCompletelyVisibleItemPosition() + 1 == adapter.getItemCount()
                && layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
        return isVis;
    }

    public int getStatus() {
        return status;
    }

    public PurchasedAdapter getAdapter() {
        return adapter;
    }

    public void finishLoadMore() {
        // Puts the pending load-more into its failed state.
        adapter.getLoadMoreModule().loadMoreFail();
    }
}
