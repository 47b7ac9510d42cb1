/*
 * Lists the restaurant's delivery orders through DeliveryOrderPresenter, which reports back
 * through the DeliveryOrderView callbacks this fragment implements. A load starts when the page
 * becomes visible, on a pull-down, or when a RefreshDeliveryOrdersEvent is posted. The started and
 * finished callbacks drive the refresh spinner, and the success callback switches between the list
 * and an empty-state panel. Any printer status other than connecting redraws the rows, and the
 * presenter is released in onDestroy.
 */
package velbeto.fandine.fragments;

import velbeto.fandine.R;
import velbeto.fandine.adapter.DeliveryOrderListAdapter;
import velbeto.fandine.event.RefreshDeliveryOrdersEvent;
import velbeto.fandine.managers.AuthService;
import velbeto.fandine.service.printer.PrinterService;
import velbeto.fandine.service.printer.event.PrinterConnectEvent;
import velbeto.fandine.ui.presenter.DeliveryOrderPresenter;
import velbeto.fandine.ui.view.DeliveryOrderView;
import velbeto.fandine.ui.viewmodels.DeliveryOrderViewModel;
import velbeto.fandine.utils.L;
import velbeto.fandine.utils.Utils;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Delivery order list fragment
 */
public class DeliveryFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, DeliveryOrderView {

    private DeliveryOrderListAdapter deliveryOrderListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DeliveryOrderPresenter deliveryOrderPresenter;
    private RecyclerView recyclerView;
    private LinearLayout ll_noorder;
    private AppBarLayout appBarLayout;

    @Override
    protected void initView(Bundle savedInstanceState) {

        // Created before the adapter, which takes the presenter as a constructor argument.
        deliveryOrderPresenter = new DeliveryOrderPresenter(this);
        ll_noorder = (LinearLayout) mRootView.findViewById(R.id.ll_noorder);
        TextView tv_noorderTitle = (TextView) mRootView.findViewById(R.id.tv_noorder_title);
        tv_noorderTitle.setText(R.string.no_orders);
        TextView tv_noorderMessage = (TextView) mRootView.findViewById(R.id.tv_noorder_message);
        tv_noorderMessage.setText(R.string.no_delivery_orders_message);

        // Kept in a field so onDestroyView can remove the listener from the activity's app bar and
        // drop the reference.
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        deliveryOrderListAdapter = new DeliveryOrderListAdapter(recyclerView, deliveryOrderPresenter);
        recyclerView.setAdapter(deliveryOrderListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The event argument is never read, so passing null lets the same subscriber method
            // serve direct calls.
            refreshOrders(null);
        }
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders(null);
                // Attempt to auto print
                PrinterService.create().autoPrint();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_delivery_order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field drops the fragment's hold on the activity's app bar once the view is
        // gone.
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
            appBarLayout = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregistering first means no further refresh event can reach the presenter after it is
        // released.
        if(deliveryOrderPresenter!=null){
            deliveryOrderPresenter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOrders(RefreshDeliveryOrdersEvent event) {
        // The id is read on each call, so after a restaurant switch the next load uses the new
        // one.
        String current_restaurant_id = AuthService.getInstance().getUser().getCurrent_restaurant_id();
        if(deliveryOrderPresenter!=null){
            deliveryOrderPresenter.getDeliveryOrderList(current_restaurant_id);
        }
    }

    /**
     * PrinterConnectEvent receiver
     * Redraws the order list when the printer status is other than 1
     *
     * @param event PrinterConnectEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePrinterConnectEvent(PrinterConnectEvent event) {
        // notifyDataSetChanged rebinds every row; the CONNECTING status is ignored so the list is
        // not redrawn mid-connect.
        if (deliveryOrderListAdapter != null && event.getStatus() != PrinterConnectEvent.CONNECTING) {
            L.i("receivePrinterConnectEvent: code(" + event.getStatus() + ")");
            deliveryOrderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void getDeliveryOrderSuccess(List<DeliveryOrderViewModel> orders) {
        // Null and empty results both show the empty panel, and the adapter gets an empty list so
        // stale orders do not stay bound; stopping the spinner is left to
        // getDeliveryOrderFinished.
        if(orders!=null && !orders.isEmpty()){
            deliveryOrderListAdapter.setData(orders);
            ll_noorder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            deliveryOrderListAdapter.setData(new ArrayList<DeliveryOrderViewModel>());
            ll_noorder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getDeliveryOrderFailed(Throwable error) {
        Utils.showErrorHint(error);
        getDeliveryOrderFinished();
    }

    @Override
    public void getDeliveryOrderStarted() {
        // Checking isRefreshing first keeps a pull-down, whose spinner is already on, from setting
        // it again.
        if(swipeRefreshLayout!=null && !swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void getDeliveryOrderFinished() {
        if(swipeRefreshLayout!=null&& swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
