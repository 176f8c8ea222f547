package com.solmevo.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.t;

/** 
 * 游戏启动程序
 */
public class GameMidlet extends MIDlet { 
	/** 游戏实例 */
	public static GameMidlet instance = null;
	public static t gameCanvas = null;
	private boolean isStart = false;
	public GameMidlet() {
		instance = this ;
		gameCanvas = new t(this) ; 
	}

	public void startApp() {
		// MIDP calls startApp again when resuming after pauseApp, so the canvas is made current
		// only on the first call.
		if(!isStart){
			isStart = true ;
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}

	public void pauseApp() {
		gameCanvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {}
	
	public void exitApp(boolean goPage) {
		if (t.a_6 != null) {
			t.a_6.a();
			t.a_6 = null;
		}
		// The page request is made before notifyDestroyed, while the MIDlet is still running.
		if (goPage)
			openWap();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	public void openWap() {
		try {
			platformRequest("                                                                   000");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
