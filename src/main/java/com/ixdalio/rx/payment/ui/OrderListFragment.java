/*
 * Shows one tab's page of a user's orders in a pull-to-refresh list and lets the user cancel or
 * pay an order. All work runs through a single Handler: ORDER_LIST fetches a page with
 * ApiOrder.list, while ORDER_CANCEL and ORDER_PAY act on the order at index msg.arg1 and then
 * trigger a reload. The handler, orderModelList and pageOffset are state shared by the lifecycle
 * callbacks, the network callbacks and the adapter, which is built with the handler. The arguments
 * from newInstance are read in onCreate before onViewCreated starts the first load, and the host
 * must implement OnPaySuccessListener.
 */
package com.ixdalio.rx.payment.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.order.ApiOrder;
import com.ixdalio.rx.network.order.OrderListModel.ListModel;
import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends Fragment {

    private static final String LOGIN_NAME = "LoginName";
    private static final String ORDER_STATUS = "OrderStatus";

    /**
     * Limits the status argument of newInstance to the three constants below at compile time;
     * source retention means nothing of it remains at run time.
     */
    @IntDef({ORDER_CANCEL, ORDER_PAY, ORDER_LIST})
    @Retention(RetentionPolicy.SOURCE)
    @interface OrderStatus {}

    public static final int ORDER_CANCEL = 0;
    public static final int ORDER_PAY = 1;
    public static final int ORDER_LIST = 2;

    /**
     * onResume and onPause compare orderStatus against these values to pick the analytics page
     * name.
     */
    static final int STATUS_UNPAID = 0;
    static final int STATUS_PAID = 1;

    /**
     * Implemented by the host context, which onAttach enforces; the ORDER_PAY success path calls
     * it after requesting a reload.
     */
    interface OnPaySuccessListener {
        void onPaySuccess();
    }

    private String loginName;
    private int orderStatus;

    private TextView tipsView;
    private SwipeRefreshLayout refreshView;
    private RecyclerView listView;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment; every
     * branch touches views, so messages must not be handled before onViewCreated has assigned
     * them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ORDER_CANCEL:
                    // msg.arg1 is read as the position in orderModelList; an index outside the
                    // list throws IndexOutOfBoundsException.
                    ListModel cancelModel = orderModelList.get(msg.arg1);
                    ApiOrder.cancelOrder(loginName, cancelModel.getId(), cancelModel.getType(),
                            new Network.OnResponseBaseListener() {
                        @Override
                        public void onSuccess() {
                            Snackbar.make(listView, R.string.payment_label_order_canceled,
                                    Snackbar.LENGTH_SHORT).show();
                            // Resetting to page 1 makes the reload replace the whole list rather
                            // than append to it.
                            pageOffset = 1;
                            handler.sendEmptyMessage(ORDER_LIST);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            Snackbar.make(listView, errMsg, Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(String error) {
                            Snackbar.make(listView, error, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                    return true;
                case ORDER_PAY:
                    ListModel model = orderModelList.get(msg.arg1);
                    Payment.showBottomSheetPay(getActivity(), loginName,
                            model.getId(), model.getPlatformId(), model.getPayMethods(), new Payment.PaymentResultCallback() {
                        @Override
                        public void paymentSuccess() {
                            // getContext() returns null once the fragment is detached, so only the
                            // toast is skipped; the listener is null after onDetach, hence the
                            // second check.
                            Context context = getContext();
                            if (context != null)
                                Toast.makeText(context, R.string.payment_label_pay_success, Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(ORDER_LIST);
                            if (listener != null)
                                listener.onPaySuccess();
                        }

                        @Override
                        public void paymentWaiting() {
                            Toast.makeText(getContext(), R.string.payment_label_pay_waiting_confirm, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void paymentFail() {
                            Toast.makeText(getContext(), R.string.payment_label_pay_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return true;
                case ORDER_LIST:
                    ApiOrder.list(loginName, orderStatus, pageOffset, new Network.OnResponseListListener<ListModel>() {
                        @Override
                        public void onSuccess(List<? extends ListModel> list) {
                            // Page 1 replaces the rows and any other offset appends; for example,
                            // pageOffset 2 adds its rows after the rows already loaded.
                            if (pageOffset == 1)
                                orderModelList.clear();
                            // A null list keeps the existing rows and skips the notify, but the
                            // tips and the spinner are still updated.
                            if (list != null) {
                                orderModelList.addAll(list);
                                orderListAdapter.notifyDataSetChanged();
                            }
                            // An empty list after the load hides the list and shows the tips view.
                            showTips(orderModelList.isEmpty());
                            refreshView.setRefreshing(false);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            // Only a failed first page shows the tips; a failed later page keeps
                            // the rows already on screen.
                            if (pageOffset == 1)
                                showTips(true);
                            Context context = getContext();
                            if (context != null)
                                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                            refreshView.setRefreshing(false);
                        }

                        @Override
                        public void onError(String error) {
                            if (pageOffset == 1)
                                showTips(true);
                            Context context = getContext();
                            if (context != null)
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            refreshView.setRefreshing(false);
                        }
                    });
                    return true;
                default:
                    // Returning false leaves unknown codes unhandled, so the Handler's own
                    // handleMessage receives them.
                    return false;
            }
        }
    });

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnPaySuccessListener listener;
    /**
     * Page number sent to ApiOrder.list, starting at 1; refresh and cancel set it back to 1.
     */
    private int pageOffset = 1;
    private List<ListModel> orderModelList = new ArrayList<>();

    /**
     * Must stay after handler and orderModelList, because field initializers run in declaration
     * order and an earlier declaration would pass null.
     */
    private OrderListAdapter orderListAdapter = new OrderListAdapter(orderModelList, handler);

    public OrderListFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into a Bundle so that they survive the framework recreating the fragment through
     * the empty constructor.
     */
    public static OrderListFragment newInstance(String loginName, @OrderStatus int orderStatus) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString(LOGIN_NAME, loginName);
        args.putInt(ORDER_STATUS, orderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, loginName stays null and orderStatus stays 0.
        if (getArguments() != null) {
            loginName = getArguments().getString(LOGIN_NAME);
            orderStatus = getArguments().getInt(ORDER_STATUS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tipsView = view.findViewById(R.id.payment_tips);
        refreshView = view.findViewById(R.id.payment_refresh);
        refreshView.setColorSchemeResources(R.color.paymentColorPrimary);
        // A pull-to-refresh always restarts from page 1.
        refreshView.setOnRefreshListener(() -> {
            pageOffset = 1;
            handler.sendEmptyMessage(ORDER_LIST);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView = view.findViewById(R.id.payment_list);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(orderListAdapter);
        // Starts the first load, which needs the views assigned above, so this call must come
        // last.
        handler.sendEmptyMessage(ORDER_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statuses other than STATUS_UNPAID and STATUS_PAID record no page; onPause must pass the
        // same name that onResume passed so that the page is closed.
        switch (orderStatus) {
            case STATUS_UNPAID:
                MobclickAgent.onPageStart(getString(R.string.payment_label_order_list_unpaid));
                RXAnalyties.onResume(getActivity(), getString(R.string.payment_label_order_list_unpaid));
                break;
            case STATUS_PAID:
                MobclickAgent.onPageStart(getString(R.string.payment_label_order_list_paid));
                RXAnalyties.onResume(getActivity(), getString(R.string.payment_label_order_list_paid));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        switch (orderStatus) {
            case STATUS_UNPAID:
                MobclickAgent.onPageEnd(getString(R.string.payment_label_order_list_unpaid));
                RXAnalyties.onPuase(getActivity(), getString(R.string.payment_label_order_list_unpaid));
                break;
            case STATUS_PAID:
                MobclickAgent.onPageEnd(getString(R.string.payment_label_order_list_paid));
                RXAnalyties.onPuase(getActivity(), getString(R.string.payment_label_order_list_paid));
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement OnPaySuccessListener makes attaching throw, so the
        // fragment can only live inside such a host.
        if (context instanceof OnPaySuccessListener) {
            listener = (OnPaySuccessListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPaySuccessListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Tips and list are mutually exclusive: true shows the tips and hides the list.
     */
    private void showTips(boolean isShow) {
        tipsView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        listView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
}
