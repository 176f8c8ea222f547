/*
 * Runs the screen entry for a state code on a thread that the constructor starts, and clears the
 * screen's loading flag once that entry returns.
 */
package com.solmevo.client;

public final class LoadTask implements Runnable {
    private MahjongMidlet midlet;
	private byte stateCode;
	private Thread worker;

	public LoadTask(MahjongMidlet midlet, byte stateCode) {
		this.midlet = midlet;
		this.stateCode = stateCode;
		this.worker = new Thread(this);
		this.worker.start();
	}

	public final void run() {
		this.midlet.screen.enterScreen(this.stateCode);
		this.midlet.screen.loading = false;
		System.out.println("LoadState LoadState");
	}
}
