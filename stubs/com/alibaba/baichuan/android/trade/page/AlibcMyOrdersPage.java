// Stand-in for the Alibaba Baichuan "my orders" page, by order status.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    public final int orderStatus;
    public final boolean allOrders;

    public AlibcMyOrdersPage(int orderStatus, boolean allOrders) {
        this.orderStatus = orderStatus;
        this.allOrders = allOrders;
    }
}
