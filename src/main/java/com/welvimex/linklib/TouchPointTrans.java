/*
 * Sends sale and settlement requests to a payment service bound by intent and hands each result to
 * an OnTouchPointTransListener through Messenger messages. start and startSettle must run off the
 * UI thread. When not yet connected, they bind and block on latch until onServiceConnected or a
 * refused bind releases it, then send a message whose replyTo is mMessenger. Replies arrive on the
 * looper of the thread that built the object and go to the listener stored by the latest call.
 * mService and isConn are volatile because the connection callbacks write them from another
 * thread.
 */
package com.welvimex.linklib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class TouchPointTrans {

    private static final String TAG = TouchPointTrans.class.getSimpleName();

    private static final int MSG_FROM_CLIENT = 0x10001;

    private static final int MSG_TO_CLIENT = 0x10002;
    private volatile Messenger mService;
    private OnTouchPointTransListener listener;
    private Context context;
    private volatile boolean isConn;
    private volatile CountDownLatch latch;
    private int transType;

    /**
     * 构建一个Messenger，用于接受收消息
     */
    private Messenger mMessenger = new Messenger(new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_TO_CLIENT) {
                Log.d(TAG,"receive MSG current thread>>> " + Thread.currentThread().getName());
                Bundle bundle = msg.getData();
                // Bundle.getInt returns 0 for a missing key, so a reply without "code" is treated
                // as SUCCESS.
                int code = bundle.getInt("code");
                if(code == InLinkCode.SUCCESS){
                    String refNo = bundle.getString("REF");
                    Log.d(TAG,"refNo>>> " + refNo);
                    listener.onSuccess(refNo);
                }else{
                    String errorMsg =bundle.getString("errorMsg");
                    int errorId = bundle.getInt("code");
                    listener.onFail(errorId,errorMsg);
                }


            }

            super.handleMessage(msg);
        }
    });

    /**
     * The framework calls these methods on the main thread. That is why start and startSettle
     * refuse the UI thread: waiting on latch there would block the very callback that releases it.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            isConn= true;
            Log.e(TAG,"连接状态：connected!");
            // Releases the latch start and startSettle wait on once the connection arrives.
            latch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService=null;
            isConn= false;
            Log.e(TAG,"连接状态：disconnected!");
        }
    };

    public void start(Context context, double amount, String currency, OnTouchPointTransListener listener){
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("can not invoke on the ui thread");
        }

        this.listener = listener;
        this.context = context;
        Log.e(TAG,"start sale isConn=" + isConn);
        if(!isConn) {
            // A fresh latch with count 1 is made for each bind. isConn stays true after a
            // connection, so later calls skip both binding and waiting.
            latch  = new CountDownLatch(1);
            bindServiceInvoked(context);
            try {
                // An interrupt only prints the stack trace, and the method then continues with
                // whatever connection state exists.
                latch.await();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        Message sends = new Message();
        sends.what = MSG_FROM_CLIENT;
        Bundle bundle = new Bundle();
        bundle.putDouble("amount",amount);
        bundle.putInt("transType",0);
        bundle.putString("currency",currency);
        sends.setData(bundle);
        sends.replyTo=mMessenger;

        Log.d(TAG,"start isConn=" + isConn);

        // Reading the volatile field once means the null check and the send use the same
        // Messenger, even if onServiceDisconnected clears the field in between. When the bind was
        // refused, nothing is sent, because onFail has already been called.
        Messenger service = mService;
        if(isConn && service != null) {
            try {
                service.send(sends);
            } catch (RemoteException e1) {
                e1.printStackTrace();
                listener.onFail(InLinkCode.OTHERS, "send failed");
            }
        }

    }

    public void startSettle(Context context, OnTouchPointTransListener listener) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new RuntimeException("can not invoke on the ui thread");
        }

        this.listener = listener;
        this.context = context;
        if(!isConn) {
            latch  = new CountDownLatch(1);
            bindServiceInvoked(context);
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Message sends = new Message();
        sends.what = MSG_FROM_CLIENT;
        Bundle bundle = new Bundle();
        // A settlement sends transType 5 with no amount or currency, against transType 0 for a
        // sale.
        bundle.putInt("transType",5);
        sends.setData(bundle);
        sends.replyTo=mMessenger;

        Log.d(TAG,"start isConn=" + isConn);
        Messenger service = mService;
        if(isConn && service != null) {
            try {
                service.send(sends);
            } catch (RemoteException e) {
                e.printStackTrace();
                listener.onFail(InLinkCode.OTHERS, "send failed");
            }
        }
    }

    private void bindServiceInvoked(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.welvimex.touchpoint");
        intent.setAction("com.welvimex.pay");
        // When bindService returns false, no connection callback will come. The latch is therefore
        // counted down here to free the waiting caller before OTHERS is reported. This relies on
        // latch and listener having been set first, as start and startSettle do.
        if (!context.bindService(intent, mConn, Context.BIND_AUTO_CREATE)) {
            latch.countDown();
            listener.onFail(InLinkCode.OTHERS, "bindService failed");
        }
    }
    
    public void unBind(){
        // context is set only by start or startSettle, so calling unBind before either one does
        // nothing.
        if (context != null)
            context.unbindService(mConn);
    }

}
