/*
 * Shows one category of orders in a vertical RecyclerView held inside a FrameLayout, with an empty
 * view, item decoration and a load-more footer driven by MyOrderAdapter. refreshOrders replaces
 * the whole list and appendOrders adds a page. loadMore asks the owning MyOrderActivity's view
 * model for the next page of this orderType. After either update the activity is told through
 * onListUpdated. An ExposureHelper watches scrolling and calls reportExposure, which reports each
 * visible order at most once per view. The first callback is skipped while preLoading is set.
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
import com.vivo.childrenmode.bean.OrderInfoBean;
import com.vivo.childrenmode.common.report.ExposureHelper;
import com.vivo.childrenmode.common.report.tracker.ExposureTracker;
import com.vivo.childrenmode.common.util.DeviceUtils;
import com.vivo.childrenmode.ui.activity.MyOrderActivity;
import com.vivo.childrenmode.ui.adapter.MyOrderAdapter;
import com.vivo.childrenmode.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class OrderListLayoutView extends FrameLayout{
    private static final String TAG = "CM.OrderListRecycler";
    /**
     * Holds the displayed data; orderList is kept as a parallel list so findAndUpdateOrder can
     * find the position of an order by its pay order id.
     */
    MyOrderAdapter adapter;
    List<OrderInfoBean> orderList; //订单数据集合
    public RecyclerView recyclerView;
    MyOrderActivity activity;
    /**
     * Calls reportExposure with the first and last visible adapter positions.
     */
    private ExposureHelper scrollLoadController;
    /**
     * Orders already reported, matched with OrderInfoBean.equals; this class never clears it, so
     * an order is reported at most once in the view's lifetime.
     */
    private List<OrderInfoBean> reportedOrders = new ArrayList<>();
    private int orderType;
    /**
     * While true, the next exposure callback is swallowed and the flag cleared; setPreLoading can
     * re-arm it.
     */
    private boolean preLoading = true;
    /**
     * The two inflation constructors leave adapter, recyclerView, activity and
     * scrollLoadController null, so every other method needs the list constructor.
     */
    public OrderListLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderListLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrderListLayoutView(Context context, List<OrderInfoBean> orderList, int typeOrder) {
        super(context);
        // The context must be a MyOrderActivity, otherwise this cast throws ClassCastException.
        activity = (MyOrderActivity) context;
        this.orderList = orderList;
        orderType = typeOrder;

        adapter = new MyOrderAdapter(R.layout.order_view_layout, orderList, activity);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added as this layout's only child, so it takes the
        // FrameLayout's default layout params.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.vertical_recyclerview, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
        View emptylayout = inflater.inflate(R.layout.no_order_list, null, false);
        DeviceUtils.adaptView(emptylayout);
        // The adapter shows this layout in place of rows while its data is empty.
        adapter.setEmptyView(emptylayout);
        OrderItemDecoration itemDecoration = new OrderItemDecoration(context);
        recyclerView.addItemDecoration(itemDecoration);
        scrollLoadController = ExposureHelper.Companion.create(recyclerView,
                (firstVisible, lastVisible) -> reportExposure(firstVisible,lastVisible));
    }

    /**
     * Example: firstVisible 2, lastVisible 5 and 4 items loops over i = 2 and 3 only, and adds
     * whichever of those are not yet in reportedOrders. The list passed to report is empty when
     * every visible order was already reported.
     */
    private void reportExposure(int firstVisible, int lastVisible) {
        if(preLoading){
            preLoading = false;
            return;
        }
        List<OrderInfoBean> list = new ArrayList<>();
        List<OrderInfoBean> data = adapter.getData();
        // A first position at or past the end of the data means nothing visible maps to an order.
        if (data.isEmpty() || data.size() <= firstVisible) {
            return;
        }
        for (int i = firstVisible; i <= lastVisible && i <= data.size() - 1; i++) {
            OrderInfoBean info = data.get(i);
            if (!reportedOrders.contains(info)) {
                reportedOrders.add(info);
                list.add(info);
            }
        }
        ExposureTracker.Companion.getInstance().report(getTypeCode(), list);
    }

    public void attachExposure(){
        scrollLoadController.check(recyclerView);
    }

    /**
     * Maps orderType 0, 1, 2 and 4 to "1", "2", "3" and "4". Any other value, including 3, yields
     * null.
     */
    private String getTypeCode() {
        switch (orderType){
            case 0: return "1";
            case 1: return "2";
            case 2: return "3";
            case 4: return "4";
            default: return null;
        }
    }

    /**
     * With onlyUiRefresh the footer keeps its previous state: End is re-checked against the new
     * layout, Fail is shown again, and any other status is left as the adapter sets it. Otherwise
     * loadMoreEnable marks the page complete so the next load can fire, and false goes through the
     * end-of-list check.
     */
    public void refreshOrders(List<OrderInfoBean> list, boolean loadMoreEnable, boolean onlyUiRefresh) {
        // orderList becomes a new ArrayList, so later appendOrders and findAndUpdateOrder work on
        // this copy and not on the caller's list.
        orderList = new ArrayList<OrderInfoBean>(list);
        LoadMoreStatus status = adapter.getLoadMoreModule().getLoadMoreStatus();
        LogUtil2.debug(TAG,"refresh listsize=" + list.size() + " hasMore=" + loadMoreEnable + " type=" + orderType
                + " onlyRefreshUI=" + onlyUiRefresh + " oldStatus=" + status);
        // The listener is detached while the list is swapped and reattached at the end, so no
        // load-more callback runs in between.
        adapter.getLoadMoreModule().setOnLoadMoreListener(null);
        adapter.setList(orderList);
        if (onlyUiRefresh) {
            if(status == LoadMoreStatus.End){
                checkLoadMoreVisibility();
            } else if (status == LoadMoreStatus.Fail) {
                showLoadMoreFailed();
            }
        } else {
            if (loadMoreEnable) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                checkLoadMoreVisibility();
            }
        }
        setLoadMoreListener();
        activity.onListUpdated(orderType,true);
    }

    private void setLoadMoreListener() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMore());
    }

    /**
     * Does nothing once the footer is in End state. Otherwise it requests the next page for this
     * orderType from the activity's view model.
     */
    private void loadMore(){
        LogUtil2.debug(TAG, "onLoadMore mType=" + orderType);
        if(adapter.getLoadMoreModule().getLoadMoreStatus() != LoadMoreStatus.End) {
            adapter.hasEmptyView();
            activity.getViewModel().loadMoreOrders(orderType);
        }
    }


    //检测加载更多是否需要显示
    private void checkLoadMoreVisibility(){
        // Waits for the next layout pass so that the item positions reflect the new data. If the
        // whole list fits on screen, the end footer is ended with true and footer-with-empty is
        // enabled. Otherwise loadMoreEnd(false) keeps the end footer visible.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout() {
                LogUtil2.debug(TAG, "onGlobalLayout");
                if(isLastItemVisible((LinearLayoutManager)recyclerView.getLayoutManager())){
                    adapter.setFooterWithEmptyEnable(true);
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                }else {
                    adapter.getLoadMoreModule().loadMoreEnd(false);
                }
                // The listener removes itself, so each call acts on exactly one layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Adds the page to both orderList and the adapter so positions in the two stay aligned for
     * updateOrder.
     */
    public void appendOrders(List<OrderInfoBean> list, boolean loadMoreEnable) {
        LogUtil2.debug(TAG,"addData hasMore=" + loadMoreEnable);
        orderList.addAll(list);
        adapter.addData(list);
        if (loadMoreEnable) {
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            // The end state is applied 50 ms later through the view's message queue rather than
            // immediately.
            postDelayed(() -> completeLoadMore(), 50);
        }
        activity.onListUpdated(orderType,true);
    }

    private void completeLoadMore(){
        adapter.getLoadMoreModule().loadMoreEnd();
    }

    //判断LinearLayoutManager当前可见条目是不是最后一个条目
    private boolean isLastItemVisible(LinearLayoutManager layoutManager) {
        // Example: 5 items, first completely visible 0 and last completely visible 4 gives 4 + 1
        // == 5, so true. Any partly hidden first or last row gives false.
        return (layoutManager.findLastCompletelyVisibleItemPosition() + 1 == adapter.getItemCount() && layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
    }

    /**
     * The stored bean is updated in place, then the adapter item at the same index is replaced by
     * the passed-in bean itself.
     */
    public void updateOrder(OrderInfoBean orderInfo) {
        int position = findAndUpdateOrder(orderInfo);
        if(position != -1){
            adapter.setData(position, orderInfo);
        }
    }

    //在orderList列表中根据OrderId进行遍历，查找到就更新
    public int findAndUpdateOrder(OrderInfoBean orderInfo){
        // The first match by pay order id wins and -1 means not found. Each stored item needs a
        // non-null pay order id, or equals is called on null.
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).getPayOrderId().equals(orderInfo.getPayOrderId())) {
                copyOrderStatus(orderList.get(i), orderInfo);
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies only status, pay type, pay time and cancel time; every other field of the stored bean
     * keeps its old value.
     */
    private void copyOrderStatus(OrderInfoBean outOrderInfoBean, OrderInfoBean inOrderInfoBean) {
        outOrderInfoBean.setOrderStatus(inOrderInfoBean.getOrderStatus());
        outOrderInfoBean.setPayType(inOrderInfoBean.getPayType());
        outOrderInfoBean.setPayTime(inOrderInfoBean.getPayTime());
        outOrderInfoBean.setCancelTime(inOrderInfoBean.getCancelTime());
    }

    public int getType() {
        return orderType;
    }

    public void setPreLoading(boolean b) {
        preLoading = b;
    }

    /**
     * Also used by refreshOrders to restore a failed footer after the list is replaced.
     */
    public void showLoadMoreFailed() {
        adapter.getLoadMoreModule().loadMoreFail();
    }
}
