/*
 * Uses JavaScript prompt() calls from the Cordova web view as a synchronous channel to native
 * code. The message holds a fixed header with decimal field lengths, and defaultValue holds the
 * fields joined end to end. There are three recognised forms: pull the next queued message,
 * deliver a callback or event, and deliver a call's return value. Each recognised form is answered
 * with confirm and returns true, so no dialog appears. Anything else goes to the standard Cordova
 * handler.
 */
package com.jaltatra.mobile.amp;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

class JaltatraWebChromClient extends SystemWebChromeClient {
	
	private JaltatraActivity Activity = null;
	private ExposedJsApiForCordovaPlugin JSApi = null;
	private Pattern cordovaPluginPattern = null;
	private Pattern execJsWithReturnPattern = null;
	
	public JaltatraWebChromClient(JaltatraActivity jaltatraActivity){
		super((SystemWebViewEngine) jaltatraActivity.getCordovaWebViewEngine());
		// Both patterns are anchored, so the whole message must be the prefix plus dot-separated
		// lengths: four lengths here, three in the next pattern.
		cordovaPluginPattern = Pattern.compile("^Jaltatra\\$CordovaPlugin\\$:([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)$");
		execJsWithReturnPattern = Pattern.compile("^Jaltatra\\$EXECJSWITHRETURN\\$:([0-9]+)\\.([0-9]+)\\.([0-9]+)$");
		JSApi = jaltatraActivity.getJaltatraJSApiObject();
		Activity = jaltatraActivity;
	}
	
	@Override 
    public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, JsPromptResult result) { 
        if(defaultValue!=null && message!=null){
		    //CallPBEvent
            if(message.compareTo("Jaltatra$CordovaPlugin$:<msg")==0 && defaultValue.compareTo("<")==0) {
            	result.confirm(JSApi.PopMessage());
            	return true;
            }
            //Callback
         	String key;
    		String PBEventName;
    		String CallID;
    		String Argu1;
    		int len;
    		int len2;
            Matcher matcher = cordovaPluginPattern.matcher(message);
    		if(matcher.find()){
    			len = Integer.parseInt(matcher.group(1));
    			len2 = Integer.parseInt(matcher.group(2));
    			int len3 = Integer.parseInt(matcher.group(3));
    			int len4 = Integer.parseInt(matcher.group(4));
    			if(len>0 && len3>0){
	    			key = defaultValue.substring(0, len);
	    			PBEventName = defaultValue.substring(len, len2+len);
	    			CallID = defaultValue.substring(len+len2, len3+len2+len);
	    			Argu1 = defaultValue.substring(len3+len2+len);
	    			String handledRet = JSApi.CallbackEvent(key, PBEventName, CallID, Argu1);
	    			result.confirm(handledRet);
	    			return true;
    			}
    		}
    		//Call PB Function With Return
    		matcher = execJsWithReturnPattern.matcher(message);
    		if(matcher.find()){
    			len = Integer.parseInt(matcher.group(1));
    			len2 = Integer.parseInt(matcher.group(2));
    			int len3 = Integer.parseInt(matcher.group(3));
    			// With lengths 3.1.2 and defaultValue "1.27ok", the fields are key "1.2", CallID
    			// "7" and Ret "ok". The boolean from CallFunctionWithRet is discarded, and the
    			// prompt is always answered with "".
    			if(len>0 && len2>0){
	    			key = defaultValue.substring(0, len);
	    			CallID = defaultValue.substring(len, len2+len);
	    			String Ret = defaultValue.substring(len+len2, len3+len2+len);
	    			JSApi.CallFunctionWithRet(key, CallID, Ret);
	    			result.confirm("");
	    			return true;
    			}
    		}
        }
		// Null arguments and unmatched messages get Cordova's default prompt handling.
		return super.onJsPrompt(view, origin, message, defaultValue, result);
    }

}
