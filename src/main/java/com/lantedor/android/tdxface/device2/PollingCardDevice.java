/*
 * Polls SerialIdCardReader every 100 ms on a background thread and passes each non-null card to
 * the listener while polling is true. setResultListener stores the listener and replaces any
 * running thread; stop sets polling true and release sets it false, so they gate delivery while
 * reads continue; cancel ends the thread, closes the reader and drops the listener.
 */
package com.lantedor.android.tdxface.device2;

import com.lantedor.android.tdxface.outdevice.CardReader;
import com.lantedor.android.tdxface.outdevice.model.CardInfo;

public class PollingCardDevice implements CardReader{

	private class PollThread extends Thread {

		/**
		 * Set by interrupt so the loop exits even when the interrupt lands outside sleep and its
		 * flag is consumed.
		 */
		private boolean stopRequested = false;

		@Override
		public void interrupt() {
			stopRequested = true;
			super.interrupt();
		}

		@Override
		public void run() {
			while (!stopRequested) {
				try {
					// An interrupt during sleep is caught and printed, then the loop checks
					// stopRequested and ends.
					Thread.sleep(100);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				CardInfo cardInfo = SerialIdCardReader.getInstance().readCard();
				// Read once into a local so a cancel clearing the field cannot change it between
				// the null check and the call.
				ResultCallback currentListener = PollingCardDevice.this.listener;
				if (PollingCardDevice.this.polling && cardInfo != null && currentListener != null) {
					currentListener.onResult(cardInfo, "");
				}
			}
		}
	}

	private PollThread pollThread;
	private ResultCallback listener;
	private volatile boolean polling = false;

	private void restartPolling() {
		this.stopPolling();
		
		this.pollThread = new PollThread();
		this.pollThread.start();
	}
	
	private void stopPolling() {
		// Only one thread is meant to run: restartPolling stops the old one before starting the
		// next.
		if (this.pollThread != null && !this.pollThread.isInterrupted()) {
			this.pollThread.interrupt();
		}
	}
	
	@Override
	public void start() {
		// Method stub
	}
	
	@Override
	public void setResultListener(ResultCallback listener) {
		// Allow to attach listener started.
		this.listener = listener;
		
		// Allow to create polling thread started.
		this.restartPolling();
	}
	
	@Override
	public void stop() {
		this.polling = true;
	}
	
	@Override
	public void release() {
		this.polling = false;
	}
	
	@Override
	public void cancel() {
		// Stop polling thread.
		this.stopPolling();
		
		// Stop service.
		SerialIdCardReader.getInstance().close();
		
		this.listener = null;
	}
}
