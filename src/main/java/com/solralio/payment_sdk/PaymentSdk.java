/*
 * SDK entry point with private constructors, so the static create methods are the only way in.
 * Both store a weak reference to the application context, rather than the passed context, in the
 * inherited static sContext before building. getSdiManager forwards to the inherited mPsdk.
 */
package com.solralio.payment_sdk;

import android.content.Context;

import java.lang.ref.WeakReference;

public class PaymentSdk extends PaymentSdkBase {

	
	public static PaymentSdk create(Context context) {
		sContext = new WeakReference<Context>(context.getApplicationContext());
		return new PaymentSdk(context);
	}
	
	public static PaymentSdk createWithInstanceId(Context context, String instanceId) {
		sContext = new WeakReference<Context>(context.getApplicationContext());
		return new PaymentSdk(context, instanceId);
	}

	private PaymentSdk(Context context) {
		super(context);
	}

	private PaymentSdk(Context context, String instanceId) {
		super(context, instanceId);
	}
	
	public SdiManager getSdiManager(){
		return mPsdk.getSdiManager();
	}
}
