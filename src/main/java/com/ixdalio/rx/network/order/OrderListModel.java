/*
 * Gson model for one page of orders. Each ListModel is an order, with its status, pay methods and
 * purchased items. The classes have getters only, so their values come solely from Gson filling
 * the private fields during parsing.
 */
package com.ixdalio.rx.network.order;

import com.google.gson.annotations.SerializedName;
import com.ixdalio.rx.network.BaseModel;

import java.util.List;

/**
 * Response wrapper for order_list: one page of a user's orders of one status.
 */
public class OrderListModel extends BaseModel {

    /**
     * The orders of the current page. This is null when the key is missing.
     */
    @SerializedName("list")
    private List<ListModel> list;

    public List<ListModel> getList() {
        return list;
    }

    public void setList(List<ListModel> list) {
        this.list = list;
    }

    /**
     * One order. It is read-only after parsing because there are no setters.
     */
    public static class ListModel {
        /**
         * Order status: 0 unpaid, 1 paid, 2 cancelled.
         */
        public static final int STATUS_UNPAID = 0;

        @SerializedName("id")
        private String id;
        @SerializedName("no")
        private String no;
        @SerializedName("type")
        private String type;
        @SerializedName("platform_id")
        private String platformId;
        /**
         * Amount for the whole order, separate from the per-item prices in items.
         */
        @SerializedName("amount")
        private double amount;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("info")
        private String info;
        /**
         * Read as an int. A response missing "status" leaves it at 0.
         */
        @SerializedName("status")
        private int status;
        /**
         * Server-supplied label for the status, shown as given rather than derived from status
         * here.
         */
        @SerializedName("status_description")
        private String statusDescription;
        /**
         * Payment method names as strings. They are not checked against any list here.
         */
        @SerializedName("pay_methods")
        private List<String> payMethods;
        @SerializedName("items")
        private List<ItemsModel> items;

        public String getId() {
            return id;
        }

        public String getNo() {
            return no;
        }

        public String getType() {
            return type;
        }

        public String getPlatformId() {
            return platformId;
        }

        public double getAmount() {
            return amount;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getInfo() {
            return info;
        }

        public int getStatus() {
            return status;
        }

        /**
         * True only for status 0. For example, status 1 or 2 returns false. A missing status also
         * reads as 0 and therefore counts as unpaid.
         */
        public boolean isUnPay() {
            return status == STATUS_UNPAID;
        }

        public String getStatusDescription() {
            return statusDescription;
        }

        public List<String> getPayMethods() {
            return payMethods;
        }

        public List<ItemsModel> getItems() {
            return items;
        }

        /**
         * One purchased line of an order, with its own name, price and picture.
         */
        public static class ItemsModel {
            @SerializedName("goods_name")
            private String goodsName;
            @SerializedName("price")
            private double price;
            @SerializedName("image_url")
            private String imageUrl;

            public String getGoodsName() {
                return goodsName;
            }

            public double getPrice() {
                return price;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }
}
