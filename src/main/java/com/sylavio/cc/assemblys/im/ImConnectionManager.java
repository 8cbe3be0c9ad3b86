/*
 * Listens for IM connection changes through one shared instance and shows a debug toast for each
 * disconnect, reconnect attempt and successful reconnect. setContext must be called before
 * setImCore. setImCore registers this listener on the given core and removes it from any different
 * core registered before.
 */
package com.sylavio.cc.assemblys.im;

import android.content.Context;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.sylavio.cc.util.ToastUtils;

public class ImConnectionManager implements IYWConnectionListener {


    private static ImConnectionManager instance;

    private Context context;
    private YWIMCore imCore;

    /**
     * Counts reconnect attempts since the last disconnect or successful reconnect; after two
     * onReConnecting calls, the toast shows 2.
     */
    private int reconnectCount = 0;

    private ImConnectionManager(){
    }

    public static ImConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ImConnectionManager.class) {
                if (instance == null) {
                    instance = new ImConnectionManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onDisconnect(int errCode, String errMsg) {
        ToastUtils.showDebugToastAtBottom( "IM掉线:"+errCode+" "+errMsg);
        reconnectCount = 0;
    }

    @Override
    public void onReConnecting() {
        reconnectCount++;
        ToastUtils.showDebugToastAtBottom( "IM重连中,"+reconnectCount+"次");
    }

    @Override
    public void onReConnected() {
        reconnectCount = 0;
        ToastUtils.showDebugToastAtBottom( "IM重连成功");
    }

    public void setImCore(YWIMCore imCore) {
        // Throws when setContext has not been called with a non-null context first.
        if(context == null){
            throw new RuntimeException("请调用init初始化项目");
        }
        if(this.imCore != null && this.imCore != imCore){
            this.imCore.removeConnectionListener(this);
        }
        this.imCore = imCore;
        this.imCore.addConnectionListener(this);
    }
}
