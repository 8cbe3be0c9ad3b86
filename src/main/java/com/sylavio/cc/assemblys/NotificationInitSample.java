package com.sylavio.cc.assemblys;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ToastUtils;

public class NotificationInitSample extends IMNotification {

	public NotificationInitSample(Pointcut pointCut) {
		super(pointCut);
	}
	
    /**
     * 返回APP在消息通知栏的名字
     */
    @Override
    public String getAppName(){
        // Shown name is the app name from getName plus the customer-service suffix.
        return getName (MyApp.getContext().getPackageName()) + "客服"; //设置App的名字
    }
	
	
	/**
     * 返回消息Ticker，在消息角标处滚动的消息提示<br/>
     * 
     * @param conversation 消息所属的会话
     * @param message 收到的消息
     * @param msgCount 未读的消息数
     * @return 消息提示
     * */
	@Override
	public String getTicker(YWConversation conversation, YWMessage message, final int msgCount) {
	    return super.getTicker(conversation, message, msgCount);
	}

	/**
	 * 当收到消息的时候是否需要静音<br/>
	 * 
	 * @param conversation 消息所属的会话
	 * @param message 收到的消息
	 * @return 是否需要静音
	 */

	@Override
	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		LogUtils.logDebug("询问是否开启客服消息通知提醒功能");

		final String packageName = MyApp.getContext().getPackageName();

		// Returns false (not quiet) and shows a toast only while the app is in the background. In
		// the foreground, notifications are muted.
		if (!PackageUtils.isAppForeground(MyApp.getContext(), packageName)) {
			ToastUtils.showToastAtCenter( "您有来自"+getName(packageName)+"的客服消息");
			return false;
		}
		return true;
	}

	private String getName(final String packageName) {
		// Any package other than com.sylavio.cc gets the second name.
		return "com.sylavio.cc".equals(packageName) ? "全民免费" : "省钱日报";
	}

}
