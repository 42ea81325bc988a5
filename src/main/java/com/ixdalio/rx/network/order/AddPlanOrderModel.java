/*
 * Gson model for plan-order and course-selection responses. Its structure matches the course-order
 * wrapper: one nested OrderModel carrying the ids, platform and price needed to go on to payment.
 */
package com.ixdalio.rx.network.order;

import com.google.gson.annotations.SerializedName;
import com.ixdalio.rx.network.BaseModel;

/**
 * Response wrapper for create_plan_order and select_course; the order sits under "order", and a
 * missing order means nothing is left to pay.
 */
public class AddPlanOrderModel extends BaseModel {

    /**
     * Callers must test this for null before reading the nested order, because null is how the
     * nothing-to-pay case arrives.
     */
    @SerializedName("order")
    private OrderModel order;

    public OrderModel getOrder() {
        return order;
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    /**
     * Ids of the created order. The two ids come from separate JSON keys and may differ.
     */
    public static class OrderModel {
        @SerializedName("order_id")
        private String orderId;
        @SerializedName("order_number")
        private String orderNumber;
        @SerializedName("platform_id")
        private String platformId;
        /**
         * Total price as a double. It stays 0.0 when the key is absent.
         */
        @SerializedName("price")
        private double price;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        public String getPlatformId() {
            return platformId;
        }

        public void setPlatformId(String platformId) {
            this.platformId = platformId;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
