/*
 * Receives a broadcast, takes a string extra stored under an empty key, parses it as JSON and
 * reads its integer "type"; the switch has only a default branch, so no type currently triggers
 * any action.
 */
package com.galsatix.gctc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS命令广播类，监听JS事件。
 *
 */
public class JsCmdBroadcast extends BroadcastReceiver {
	
    /**
     * 监听到广播执行的回调
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String dataStr = intent.getStringExtra("");
        try {
            JSONObject dataJson = new JSONObject(dataStr); 
            // getInt throws JSONException when "type" is missing or not numeric; that lands in the
            // catch below, which only prints the stack trace.
            int type = dataJson.getInt("type");  
            switch (type) {
                default:
                    // TODO 可扩展JS事件.....
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
