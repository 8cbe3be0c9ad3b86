// Stand-in for the Alibaba IM customer-service contact: a service account and its group.
package com.alibaba.mobileim.conversation;

public class EServiceContact {
    public final String serviceName;
    public final int groupId;
    private boolean needByPass;

    public EServiceContact(String serviceName, int groupId) {
        this.serviceName = serviceName;
        this.groupId = groupId;
    }

    public void setNeedByPass(boolean needByPass) {
        this.needByPass = needByPass;
    }
}
