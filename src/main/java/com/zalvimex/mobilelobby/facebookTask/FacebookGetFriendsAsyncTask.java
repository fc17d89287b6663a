/*
 * An AsyncTask that passes a string result into the Cocos2d-x JavaScript side. doInBackground
 * returns the static Result_String unchanged. onPostExecute then wraps that text in a
 * javaCallJs(...) call and hands it to Cocos2dxJavascriptJavaBridge.evalString on the GL thread.
 * The other callbacks only log.
 */
package com.zalvimex.mobilelobby.facebookTask;

import android.os.AsyncTask;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FacebookGetFriendsAsyncTask extends AsyncTask<Integer, Integer, String>{ 
	/**
	 * Static, so all instances of this task share the same value.
	 */
	private static String  Result_String = "";
    private Cocos2dxActivity _activity;
	public FacebookGetFriendsAsyncTask(Cocos2dxActivity act){ 
    	_activity = act;
    	Log.i("facebookHelper", "-----asynctask------->>init");
    } 
      
  
    /**
     * result is inserted as raw source text, so it must already be a valid JavaScript expression;
     * with the initial "" the evaluated code is javaCallJs() with no argument.
     */
    @Override 
    protected void onPostExecute(final String result) { 
        // 任务结束后调用此函数，返回的result是doInBackground返回的值 
    	Log.i("facebookHelper", "-----asynctask------->>异步操作执行结束"+result);
    	Runnable r = new Runnable() 
        { 
            @Override 
            public void run() 
            {  
            	final String jscode = "javaCallJs(" + result + ")"; 
            	Cocos2dxJavascriptJavaBridge.evalString(jscode); 
            } 
        }; 
        // Posts the evaluation to the Cocos2d-x GL thread instead of running it on the thread that
        // calls onPostExecute.
        _activity.runOnGLThread(r); 
    } 
      
    @Override 
    protected void onPreExecute() { 
        // 要执行异步线程中的操作，可先在此做一些UI的初始化操作 
    	Log.i("facebookHelper", "-----asynctask------->>\ufffd?始执行异步线\ufffd?");
    } 
  
    @Override  
    protected void onProgressUpdate(Integer... values) { 
        // 任务执行过程中会不断调用此方法，可在此更改UI 
    	Log.i("facebookHelper", "-----asynctask------->>"+values);
    } 
     
    /**
     * The params are ignored.
     */
    @Override 
    protected String doInBackground(Integer... params) { 
        // 在该方法中执行异步操作，该方法不可进行UI操作 
        return Result_String; 
    } 
}
