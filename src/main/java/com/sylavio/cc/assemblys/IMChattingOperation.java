/*
 * Customizes the IM SDK's chat page. Tapped phone numbers are dialed, and plain message taps are
 * consumed. Links in shop conversations open either the app's detail screen or an in-app web view.
 * When a chat opens, a footprint string saved in preferences becomes a hidden text message.
 * onNumberClick, onMessageClick and onUrlClick each return true.
 */
package com.sylavio.cc.assemblys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;

import java.util.List;

public class IMChattingOperation extends IMChattingPageOperateion {

    public IMChattingOperation(Pointcut pointCut) {
        super(pointCut);

    }

    @Override
    public boolean onNumberClick(Activity cnActivity, String number, View view) {
        PackageUtils.dialPhone(cnActivity, number);
        return true;
    }

    @Override
    public boolean onMessageLongClick(Fragment fragment, YWMessage message) {
        return super.onMessageLongClick(fragment, message);
    }

    @Override
    public boolean onMessageClick(Fragment fragment, YWMessage message) {
        return true;
    }

    @Override
    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {

        YWConversationType type = conversation.getConversationType();

        // Only SHOP conversations act on the link; P2P, Tribe, Custom and any other type fall
        // through and return true without opening it.
        if (type == YWConversationType.P2P) {

        } else if (type == YWConversationType.Tribe) {

        } else if (type == YWConversationType.Custom) {

        } else if (type == YWConversationType.SHOP) {
            Uri uri = Uri.parse(url);
            if ("http".equals(uri.getScheme()) && ("dev.shopapp.example".equals(uri.getHost()) || "api.shopapp.example".equals(uri.getHost()))) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments != null && pathSegments.size() == 1 && "share".equals(pathSegments.get(0))) {
                    String id = uri.getQueryParameter("id");

                    LogUtils.logDebug("catch the es url:" + url + " with id=" + id);

                    if (!TextUtils.isEmpty(id)) {

                        Intent intent = new Intent(MyApp.getContext(), DetailActivity.class);
                        intent.putExtra("activity_id", id);
                        // The activity is started from the application context rather than an
                        // Activity, which is why FLAG_ACTIVITY_NEW_TASK is set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApp.getContext().startActivity(intent);
                        return true;
                    }
                }
            }
            LogUtils.logDebug("catch the es url:" + url);
            // This is reached by any shop link that did not start DetailActivity, including a
            // share link with an empty id.
            WebRedirectActivity.openWebview(fragment.getActivity(), url, null);
        }
        return true;
    }

    @Override
    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment,
                                                     YWConversation conversation, boolean canCreateNewMessage) {
        String cacheMessage = ConfigValues.getPrefs().getString("es_footPrint", null);
        // The key is set to null right after it is read, so the footprint is sent only once, with
        // the next chat opened.
        if (cacheMessage != null) {

            //clear
            ConfigValues.getPrefs().edit().putString("es_footPrint", null).apply();

            StringBuilder description = new StringBuilder();
            description.append("用户");
            if (ApiClient.currentUser != null && ApiClient.currentUser.uid != null) {
                description.append("ID:" + ApiClient.currentUser.uid);
            }
            description.append("正在查看\n");

            description.append(cacheMessage);

            //发送消息体中包含的内容不止cacheMessage
            int maxTextLength = description.indexOf("&all_free_json", 0);

            YWMessage msg = YWMessageChannel.createTextMessage(maxTextLength != -1 ? description.substring(0, maxTextLength) : description.toString());
            msg.setLocallyHideMessage(true);
            return msg;
        }
        return null;
    }

}
