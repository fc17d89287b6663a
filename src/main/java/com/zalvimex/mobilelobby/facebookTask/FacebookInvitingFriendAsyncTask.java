/*
 * An AsyncTask with the same flow as the friends-list task: doInBackground returns the static
 * Result_String as is. onPostExecute builds the source text javaCallJs(result) and posts it to the
 * Cocos2d-x GL thread, where Cocos2dxJavascriptJavaBridge.evalString runs it. onPreExecute and
 * onProgressUpdate only write log lines.
 */
package com.zalvimex.mobilelobby.facebookTask;

import android.os.AsyncTask;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FacebookInvitingFriendAsyncTask extends AsyncTask<Integer, Integer, String>{ 
	/**
	 * Static and shared by every instance of this class; its initial value is an empty string.
	 */
	private static String  Result_String = "";
    private Cocos2dxActivity _activity;
	public FacebookInvitingFriendAsyncTask(Cocos2dxActivity act){ 
    	_activity = act;
    	Log.i("facebookHelper", "-----asynctask------->>init");
    } 
      
  
    /**
     * The returned string becomes the call's argument verbatim, for example a result of {"ok":1}
     * produces javaCallJs({"ok":1}).
     */
    @Override 
    protected void onPostExecute(final String result) { 
        // 任务结束后调用此函数，返回的result是doInBackground返回的值 
    	Log.i("facebookHelper", "-----asynctask------->>\u5bee\ufffd\u59dd\u30e6\ufffd\ufffd\u6d63\ufffd\ufffd\ufffd\u0446\ufffd\ufffd\u7f01\ufffd\ufffd\ufffd\ufffd"+result);
    	Runnable r = new Runnable() 
        { 
            @Override 
            public void run() 
            {  
            	final String jscode = "javaCallJs(" + result + ")"; 
            	Cocos2dxJavascriptJavaBridge.evalString(jscode); 
            } 
        }; 
        // The Runnable runs later on the GL thread, so the JavaScript call happens after this
        // method has returned.
        _activity.runOnGLThread(r); 
    } 
      
    @Override 
    protected void onPreExecute() { 
        // 要执行异步线程中的操作，可先在此做一些UI的初始化操作 
    	Log.i("facebookHelper", "-----asynctask------->>\u951f\ufffd?\u6fee\ufffd\ufffd\ufffd\u0446\ufffd\ufffd\u5bee\ufffd\u59dd\u30e7\u568e\u951f\ufffd?");
    } 
  
    @Override  
    protected void onProgressUpdate(Integer... values) { 
        // 任务执行过程中会不断调用此方法，可在此更改UI 
    	Log.i("facebookHelper", "-----asynctask------->>"+values);
    } 
     
    /**
     * The params are not read.
     */
    @Override 
    protected String doInBackground(Integer... params) { 
        // 在该方法中执行异步操作，该方法不可进行UI操作 
        return Result_String; 
    } 
}
