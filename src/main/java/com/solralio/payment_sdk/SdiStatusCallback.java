package com.solralio.payment_sdk;

/**
 * SDK status notification callback template
 * object associated wit SdiPinpad opened with 
 * status notification listener constructor
 */
public abstract class SdiStatusCallback {
	/**
	 * this gets called for unsoliciated status changes
	 * @param status status code as defined in sdiconst.h
	 * @param info optional extra status information
	 */
	public abstract void statusCallback(int status, String info);
}
