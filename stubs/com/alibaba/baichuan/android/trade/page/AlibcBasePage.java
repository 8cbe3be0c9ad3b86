// Stand-in for the Alibaba Baichuan page: a Taobao page a trade would open.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    /** The web address of the page, or null when the page has none of its own. */
    public String getUrl() {
        return null;
    }
}
