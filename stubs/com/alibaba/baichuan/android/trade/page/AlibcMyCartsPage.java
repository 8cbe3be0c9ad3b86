// Stand-in for the Alibaba Baichuan "my cart" page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
}
