/*
 * Runs a background thread for the whole life of the service. The thread sends tracing data and
 * then stock production data, and repeats every 30 minutes. Bound clients get the service instance
 * through SyncBinder. onDestroy stops the loop by clearing IS_RUNNING and interrupting the thread.
 */
package com.evvador.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evvador.http._StockProductionSync;
import com.evvador.http._TracingSync;
import com.evvador.utility.Debug;

public class UpdateService extends Service {

	public static final String TAG = "UpdateService";

	private Context ctx;
	/**
	 * 1,800,000 ms = 1,800 s = 30 minutes between sync rounds.
	 */
	private final int LOOP_TRACING_TIME = 1800000;//30mn

	/**
	 * Volatile so that the thread sees the write made in onDestroy on the main thread.
	 */
	private volatile boolean IS_RUNNING = true;

	private final IBinder mBinder = new SyncBinder();

	public UpdateService() {

	}

	public class SyncBinder extends Binder {
		public UpdateService getServerInstance() {
            return UpdateService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate(){
		Debug.e(TAG, "onCreate() is called");

		ctx = this;

		// The first round runs right away at creation, and each later round runs after a full
		// sleep.
		tracingThread = new Thread(() -> {

			while (IS_RUNNING) {
				
				try {

					_TracingSync.send(ctx);

					_StockProductionSync.send(ctx);

					Thread.sleep(LOOP_TRACING_TIME);

				} catch (InterruptedException e) {
					Debug.e(TAG, "InterruptedException : "+e.getMessage());
				}
			}
		});

		tracingThread.start();
	}

	private Thread tracingThread;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.e(TAG, "onStartCommand() is called");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Debug.e(TAG, "onDestroy() is called");

		// The flag is cleared before the interrupt. The woken thread therefore finds it false and
		// leaves the loop.
		IS_RUNNING = false;

		if(tracingThread != null){
			tracingThread.interrupt();
			tracingThread = null;
		}

		super.onDestroy();
	}

}
