/*
 * Posts custom events only when SDKManager reports the mainland region and an OPEN_ID is stored.
 * Outside the region events are dropped. Without an id they wait in a static pending list and are
 * merged into the next batch that can be sent. The request body carries the appid, open id and
 * channel from the store, plus a list of event objects. The other methods pass each call through
 * unchanged to every adapter, in the order the adapters were added.
 */
package com.velvabex.sdkmanager.event;

import android.os.Bundle;

import com.velvabex.sdkmanager.HttpUtils;
import com.velvabex.sdkmanager.KLog;
import com.velvabex.sdkmanager.SDKManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards analytics calls to every registered adapter, and posts sentVelvabexEvent batches to the
 * log server.
 */
public class EventManager {
    /**
     * Adapters are only ever added, and duplicates are kept, so an adapter added twice receives
     * every call twice.
     */
    private static final LinkedList<BaseEventAdapter> adapters = new LinkedList<>();
    /**
     * Holds events that arrived while no open id was stored; it is cleared only when its contents
     * are merged into a send.
     */
    private static final ArrayList<EventModel> pendingEvents = new ArrayList<>();
    public static class EventModel{
        public String eventId;
        public int extraNum;
        public String detail;
    }

    public static void addEventAdapter( BaseEventAdapter adapter ) {
        adapters.add( adapter );
    }
    public static void sendEvent(String name , Bundle params ){
        KLog.d( "EventManager" , "send event : " + name);
        for (BaseEventAdapter adapter : EventManager.adapters) {
            adapter.sendEvent( name ,  params );
        }
    }

    /**
     * Wraps a single event in a one-element list, so it goes through the same gating and queuing
     * as a batch.
     */
    public static void sentVelvabexEvent( String eventId , int extraNum , String detail ){
        ArrayList<EventModel> list = new ArrayList<>();
        EventModel event = new EventModel();
        event.eventId = eventId;
        event.extraNum = extraNum;
        event.detail = detail;
        list.add(event);
        EventManager.sentVelvabexEvents( list );
    }

    public static void sentVelvabexEvents( ArrayList<EventModel> events ){
        // Outside the region events are discarded, not queued.
        if( !SDKManager.isInChianMainland() ){
            return;
        }
        String openId = SDKManager.getMMKV().getString("OPEN_ID" , "");
        Objects.requireNonNull( openId );
        // Without an open id the events are kept until the next send
        if( openId.length() == 0 ){
            pendingEvents.addAll( events );
            return;
        }
        final JSONObject body = new JSONObject();
        if( pendingEvents.size() > 0 ){
            // Pending events are appended after the new ones, in the caller's own list. Example:
            // two new events plus one pending gives a body list of three, with the new events
            // first.
            events.addAll( pendingEvents );
            pendingEvents.clear();
        }
        try {
            body.put("appid", SDKManager.getMMKV().getString("APPID", ""));
            body.put("uuid", SDKManager.getMMKV().getString("OPEN_ID", "DefaultOpenId"));
            body.put("channel", SDKManager.getMMKV().getString("CHANNEL_VALUE", ""));
            JSONArray array = new JSONArray();
            for (EventModel event : events) {
                JSONObject object = new JSONObject();
                // If a field fails, that event's object is still added to the array, possibly
                // missing fields.
                try {
                    object.put("eventId", event.eventId);
                    object.put("extraNum", event.extraNum);
                    object.put("detail", event.detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }
            body.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The outcome is only logged; a failed batch is not put back into the pending list.
        HttpUtils.httpPostWithAppid("https://log.example/collect/pushEvents",
                body, new HttpUtils.HttpListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        KLog.d( "EventManager" , "Send events %s result %s"  , body.toString() , object.toString() );
                    }

                    @Override
                    public void onFail(JSONObject object) {
                        KLog.d( "EventManager" ,  "Send events %s error %s"  , body.toString() , object.toString());
                    }
                });
    }
    /**
     * Each adapter receives the same Bundle instance.
     */
    public static void setDefaultEventParameters(Bundle params){
        for (BaseEventAdapter adapter : adapters) {
            adapter.setDefaultEventParameters( params );
        }
    }

    public static void setUserId(String id){
        for (BaseEventAdapter adapter : adapters) {
            adapter.setUserId( id );
        }
    }
    public static void setUserproperty( String name , String value ){
        for (BaseEventAdapter adapter : adapters) {
            adapter.setUserproperty( name , value );
        }
    }
    /**
     * All arguments reach every adapter unchanged; no currency or price check is done here.
     */
    public static void transaction( String productID , String currency ,int quantity , double price , String payMethod , String orderStatus ){
        for (BaseEventAdapter adapter : adapters) {
            adapter.transaction( productID , currency , quantity , price , payMethod , orderStatus );
        }
    }
}
