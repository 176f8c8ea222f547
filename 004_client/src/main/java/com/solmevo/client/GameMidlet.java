package com.solmevo.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * MIDlet 的类
 */
public class GameMidlet extends MIDlet
{
	
	public static GameMidlet instance;
	
	public static GameCanvas gameCanvas;
	
	private boolean isStart;
	//初始化
	
	public GameMidlet()
	{
		instance = this;
		gameCanvas= new GameCanvas(this);
	}
	
	
	public void startApp()
	{
		// startApp runs again on every resume after pauseApp, so the flag makes only the first
		// call set the canvas as current.
		if(!isStart)
		{
			isStart=true;
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}
	
	
	public void pauseApp() 
	{
		gameCanvas.hideNotify();
	}
	public void destroyApp(boolean unconditional) 
	{
	
	}
	/**
	 * 退出游戏
	 * @param wap 直接登陆到wap页面
	 **/
	public void exitApp(boolean wap) 
	{
		if(GameCanvas.player!=null)
		{
			GameCanvas.player.close();
			GameCanvas.player=null;
		}
		// The browser request is made before notifyDestroyed, while the MIDlet is still active.
		if(wap)
		{
			openWap();
		}
		
		instance.destroyApp(true);
		instance.notifyDestroyed(); // 仅仅是通知状态为销毁,不立刻调用destroyApp
		instance=null;
		
	}
	
	/**
	 * 启动到wap页面
	 */
	public void openWap() {
		try {
			platformRequest("http://wap.example/wapindex.asp?siteid=1000&classid=1245&path=download/index.asp&sid=");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
	

}
