/*
 * An AsyncTask whose background step returns its own result field, which starts as an empty
 * string. onPostExecute turns that string into the JavaScript call javaCallJs(result) and queues
 * it with runOnGLThread, where Cocos2dxJavascriptJavaBridge evaluates it. The pre-execute and
 * progress callbacks only log.
 */
package com.zalvimex.mobilelobby.facebookTask;

import android.os.AsyncTask;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FacebookGetSelfInfoAsyncTask extends AsyncTask<Integer, Integer, String>{

	/**
	 * An instance field, so each task keeps its own value, unlike the static field in the other
	 * task classes.
	 */
	private String result = "";
	private Cocos2dxActivity _activity;
	public FacebookGetSelfInfoAsyncTask(Cocos2dxActivity activity){
		_activity = activity;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		return result;
	}
	
	   /**
	    * The parameter shadows the field of the same name; the Runnable captures this parameter,
	    * the value doInBackground returned.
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
	            	// The text is spliced in unquoted, so an empty result yields javaCallJs() and
	            	// any result must be valid JavaScript.
	            	final String jscode = "javaCallJs(" + result + ")"; 
	            	Cocos2dxJavascriptJavaBridge.evalString(jscode); 
	            } 
	        }; 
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

}
