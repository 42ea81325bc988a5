/*
 * Binds a list of orders into cards that show the amount, order number, time, optional info and a
 * horizontal list of order items. Each card then shows either its status text or cancel and pay
 * buttons. Clicks are not handled here. Each holder posts a message to the Handler passed in, with
 * what set to ACTION_CANCEL or ACTION_PAY and arg1 set to the row's layout position. The handler's
 * owner maps that position back to its own copy of the list.
 */
package com.ixdalio.rx.payment.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.rx.network.order.OrderListModel;
import com.ixdalio.rx.payment.R;

import java.util.List;

class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder>{

    // 发送给 handler 的消息类型
    private static final int ACTION_CANCEL = 0;
    /**
     * The handler's owner receives ACTION_CANCEL and ACTION_PAY as Message.what, and must treat
     * arg1 as the row position.
     */
    private static final int ACTION_PAY = 1;

    /**
     * Read only by position; a null list is reported as zero items.
     */
    private List<OrderListModel.ListModel> modelList;
    private Handler handler;

    OrderListAdapter(List<OrderListModel.ListModel> modelList,Handler handler){
        this.modelList = modelList;
        this.handler = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item_order_unpaid,parent,false);
        return new ViewHolder(view,handler);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderListModel.ListModel model = modelList.get(position);
        Context context = holder.orderNumberView.getContext();

        holder.amountView.setText(context.getString(R.string.payment_format_amount,model.getAmount()));
        holder.orderNumberView.setText(context.getString(R.string.payment_format_order_number,model.getNo()));
        holder.timeView.setText(model.getCreatedAt());

        String info = model.getInfo();
        if (TextUtils.isEmpty(info)){
            holder.infoView.setVisibility(View.GONE);
        }else {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(info);
        }

        // A fresh horizontal layout manager and item adapter are set on every bind, so a recycled
        // holder never keeps the previous order's items.
        holder.listView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL, false));
        holder.listView.setAdapter(new OrderListItemAdapter(model.getItems()));

        holder.statusView.setText(model.getStatusDescription());

        // Pay and cancel appear only for an unpaid order that has at least one pay method. A null
        // or empty method list falls back to the status text.
        boolean showPay = model.isUnPay() && model.getPayMethods() != null && !model.getPayMethods().isEmpty();
        showPayAction(holder,showPay);
    }

    /**
     * 显示支付或取消按钮
     * @param holder 编辑按钮所在的控件
     * @param showPay true:显示支付和取消按钮；false:显示等待支付状态
     */
    private void showPayAction(ViewHolder holder,boolean showPay){
        // Returns without change if the inflated layout lacks any of the three views. This mirrors
        // the null checks made when the buttons are wired in ViewHolder.
        if (holder.statusView == null || holder.cancelView == null || holder.payView == null){
            return;
        }
        // Status and buttons are mutually exclusive: showPay true hides the status and shows both
        // buttons, false does the reverse.
        holder.statusView.setVisibility(showPay?View.GONE:View.VISIBLE);
        holder.cancelView.setVisibility(showPay?View.VISIBLE:View.GONE);
        holder.payView.setVisibility(showPay?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        return modelList == null ? 0 : modelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView amountView;
        private TextView availableDaysView;
        private TextView infoView;
        private TextView orderNumberView;
        private TextView timeView;
        private TextView statusView;
        private Button cancelView,payView;

        private RecyclerView listView;

        private Handler handler;

        public ViewHolder(View itemView, Handler handler) {
            super(itemView);
            amountView = itemView.findViewById(R.id.payment_item_amount);
            availableDaysView = itemView.findViewById(R.id.payment_item_available_days);
            this.handler = handler;
            // The available-days view is hidden once per holder and is never bound.
            availableDaysView.setVisibility(View.GONE);
            infoView = itemView.findViewById(R.id.payment_item_info);
            listView = itemView.findViewById(R.id.payment_item_list);
            orderNumberView = itemView.findViewById(R.id.payment_item_order_number);
            timeView = itemView.findViewById(R.id.payment_item_time);
            statusView = itemView.findViewById(R.id.payment_item_status);

            cancelView = itemView.findViewById(R.id.payment_item_cancel);
            if (cancelView != null) {
                // Cancel needs confirmation: the positive button only dismisses the dialog, and
                // only the negative "cancel order" button posts ACTION_CANCEL.
                cancelView.setOnClickListener(v -> new AlertDialog.Builder(v.getContext())
                        .setMessage(R.string.payment_label_cancel_order_tips)
                        .setPositiveButton(R.string.payment_label_back,(DialogInterface dialog, int which) -> dialog.dismiss())
                        .setNegativeButton(R.string.payment_label_cancel_order,(DialogInterface dialog, int which) -> handler.sendMessage(handler.obtainMessage(ACTION_CANCEL,getLayoutPosition(),0)))
                        .show()
                );
            }

            payView = itemView.findViewById(R.id.payment_item_pay);
            if (payView != null) {
                // Pay posts ACTION_PAY straight away. getLayoutPosition is read at click time, so
                // the position matches where the row currently sits.
                payView.setOnClickListener(v -> handler.sendMessage(handler.obtainMessage(ACTION_PAY,getLayoutPosition(),0)));
            }
        }
    }
}
