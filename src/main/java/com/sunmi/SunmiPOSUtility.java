/*
 * Keeps one shared DSKernel connection and uses it to send title-and-content text screens. connect
 * creates and initialises the kernel, and shows the launcher screen once the connection is up.
 * detail, cash and launcher each build a JSON object with "title" and "content" keys. They wrap it
 * with UPacketFactory.buildShowText for DSKernel.getDSDPackageName() and send it through
 * mDSKernel. These three need connect to have been called first. Only JSONException is caught, so
 * with a null kernel the send throws NullPointerException. disconnect destroys the kernel and
 * clears the field.
 */
package com.sunmi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;
import sunmi.ds.data.DataPacket;
import sunmi.ds.data.UPacketFactory;

public class SunmiPOSUtility {

    public static String TAG = "SunmiPOSUtility";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SunmiPOSUtility mInstance;
    /**
     * Null before connect and after disconnect.
     */
    public DSKernel mDSKernel;

    private SunmiPOSUtility() {
    }

    public static SunmiPOSUtility getInstance() {
        if (mInstance == null) {
            mInstance = new SunmiPOSUtility();
        }

        return mInstance;
    }

    public void connect(final Context ctx) {
        Debug.d(TAG, "connect() is called");

        // Each connect call replaces the field with a fresh kernel instance.
        mDSKernel = DSKernel.newInstance();
        mDSKernel.init(ctx, new IConnectionCallback() {
            @Override
            public void onConnected(ConnState connState) {
                Debug.d(TAG, "onConnected() is called");
                // Once connected, the welcome/launcher text is pushed straight away.
                launcher(ctx);
            }

            @Override
            public void onDisConnect() {
                Debug.d(TAG, "onDisConnect() is called");
            }
        });
        // The receive callbacks only log. Incoming commands, files and data are not acted on.
        mDSKernel.addReceiveCallback(new IReceiveCallback() {
            @Override
            public void onReceiveCMD(DSData dsData) {
                Debug.d(TAG, "onReceiveCMD() is called");
            }

            @Override
            public void onReceiveFile(DSFile dsFile) {
                Debug.d(TAG, "onReceiveFile() is called");
            }

            @Override
            public void onReceiveFiles(DSFiles dsFiles) {
                Debug.d(TAG, "onReceiveFiles() is called");
            }

            @Override
            public void onReceiveData(DSData dsData) {
                Debug.d(TAG, "onReceiveData() is called");
            }
        });
    }

    public void disconnect() {
        Debug.d(TAG, "disconnect() is called");
        // The null check lets disconnect be called repeatedly or before any connect.
        if (mDSKernel != null) {
            mDSKernel.onDestroy();
            mDSKernel = null;
        }
    }

    public void detail(Context ctx, NoteTicket ticket, OrderDetail orderDetail) {
        Debug.d(TAG, "detail() is called");
        JSONObject jsonObject = new JSONObject();
        try {
            // For example, quantity 2 of an item named Tea gives "2 Tea" and three spaces. The
            // rounded line total and the currency symbol follow.
            jsonObject.put("title", orderDetail.getQuantity() + " " + orderDetail.getOrderable().getName() + "   " + Tools.roundDecimals(ctx, orderDetail.getTotalLineAmount(true)) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            // The content line shows the whole ticket total, not just this line.
            jsonObject.put("content", Tools.roundDecimals(ctx, ticket.getDynamicTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            String jsonStr = jsonObject.toString();

            Debug.d(TAG, "jsonStr = " + jsonStr);
            DataPacket dataPacket = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), jsonStr, null);

            mDSKernel.sendData(dataPacket);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void cash(Context ctx, NoteTicket ticket, float remainingAmount) {
        Debug.d(TAG, "cash() is called");
        JSONObject jsonObject = new JSONObject();
        try {
            // Before any payment the label is the total string; after one it is the remaining
            // string. The label is followed by remainingAmount, rounded, and the currency symbol.
            jsonObject.put("content", (ticket.getPayments().isEmpty() ? ctx.getString(R.string.a_total) : ctx.getString(R.string.remaining)) + " " + Tools.roundDecimals(ctx, remainingAmount) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            // The title is empty while no payment exists. Otherwise it shows only the first
            // payment's mean name and sum, even when there are several.
            jsonObject.put("title", ticket.getPayments().isEmpty() ? "" : ticket.getPayments().get(0).getPaymentMean().getName() + " " + Tools.roundDecimals(ctx, ticket.getPayments().get(0).getSum()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

            String jsonStr = jsonObject.toString();
            DataPacket dataPacket = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), jsonStr, null);
            mDSKernel.sendData(dataPacket);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void launcher(Context ctx) {
        Debug.d(TAG, "launcher() is called");
        JSONObject jsonObject = new JSONObject();
        try {
            // The point-of-sale name is preferred. Without one, the title is the app name plus the
            // installed version name.
            if (MyApplication.getPointOfSaleInfos() != null) {
                jsonObject.put("title", MyApplication.getPointOfSaleInfos().getName());
            } else {
                try {
                    PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    jsonObject.put("title", ctx.getString(R.string.app_name) + " " + pInfo.versionName);
                } catch (NullPointerException | PackageManager.NameNotFoundException e) {
                    Debug.e(TAG, "Exception", e);
                }


            }
            // The content comes from the VFDMessage preference and falls back to the welcome
            // string.
            jsonObject.put("content", LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.VFDMessage, ctx.getString(R.string.welcome)));
            String jsonStr = jsonObject.toString();
            DataPacket dataPacket = UPacketFactory.buildShowText(DSKernel.getDSDPackageName(), jsonStr, null);
            mDSKernel.sendData(dataPacket);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

}
