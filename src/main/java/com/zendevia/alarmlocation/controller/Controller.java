/*
 * Process-wide singleton message hub that starts two background HandlerThreads, one for
 * QueryProcessorToTheDatabase and one for Wifi4freeLayer, and puts an inbox Handler on each.
 * sendInboxMessage copies the same what, args and obj into a separate Message for each inbox
 * handler, so both layers get every inbox message on their own threads. sendOutboxMessage sends
 * the same kind of copies to whatever handlers have registered through addOutboxHandler.
 * initInstance must store a context before the first getInstance, because the constructor hands
 * that context to both layers.
 */
package com.zendevia.alarmlocation.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.zendevia.alarmlocation.model.layer.QueryProcessorToTheDatabase;
import com.zendevia.alarmlocation.model.layer.Wifi4freeLayer;

import java.util.ArrayList;
import java.util.List;

public class Controller {

    private final static String TAG = Controller.class.getCanonicalName();

    /**
     * volatile so that the double-checked creation in getInstance never gives another thread a
     * reference to a Controller that is only partly built.
     */
    private static volatile Controller sInstance;

    /**
     * Set only by initInstance and read once, when getInstance builds the Controller.
     */
    private static Context sContext;

    /**
     * The inbox list is filled once in the constructor, with one handler per layer thread. The
     * outbox list changes at run time.
     */
    private final List<Handler> mInboxHandlers = new ArrayList<Handler>();
    private final List<Handler> mOutboxHandlers = new ArrayList<Handler>();

    private final HandlerThread mControllerLayerCacheThread = new HandlerThread(
            "mControllerLayerCacheThread");

    private final Wifi4freeLayer mControllerLayerWifi4free;
    private final HandlerThread mControllerLayerWifi4freeThread;
    private final QueryProcessorToTheDatabase mControllerLayerCache;

    /**
     * Each thread is started before its getLooper call, because HandlerThread.getLooper returns
     * null for a thread that was never started.
     */
    private Controller(Context context) {
        mControllerLayerCacheThread.start();
        mControllerLayerCache = new QueryProcessorToTheDatabase(this, context);

        mControllerLayerWifi4freeThread = new HandlerThread("mControllerLayerWifi4freeThread");
        mControllerLayerWifi4freeThread.start();
        mControllerLayerWifi4free = new Wifi4freeLayer(this, context, mControllerLayerWifi4freeThread.getLooper());

        mInboxHandlers.add(new Handler(mControllerLayerCacheThread.getLooper(),
                mControllerLayerCache));

        mInboxHandlers.add(new Handler(mControllerLayerWifi4freeThread.getLooper(),
                mControllerLayerWifi4free));

    }

    /**
     * Being static synchronized, this holds the same Controller.class lock as the creation block
     * in getInstance. If an instance already exists, the new context is stored, but the existing
     * Controller keeps the context it was built with.
     */
    public static final synchronized void initInstance(Context context) {
        sContext = context;
        getInstance();
    }

    public static final Controller getInstance() {
        if (null == sInstance) {
            synchronized (Controller.class) {
                if (null == sInstance) {
                    sInstance = new Controller(sContext);
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops only the singleton reference. The layer threads keep running unless dispose was
     * called, and the next getInstance builds a new Controller with new threads, using the last
     * stored context.
     */
    public static final void kill() {
        sInstance = null;
    }

    /**
     * Locks mOutboxHandlers, as remove and send do, so a layer thread's send never iterates it
     * mid-add.
     */
    public final void addOutboxHandler(Handler handler) {
        synchronized (mOutboxHandlers) {
            mOutboxHandlers.add(handler);
        }
    }

    public final void removeOutboxHandler(Handler handler) {
        synchronized (mOutboxHandlers) {
            mOutboxHandlers.remove(handler);
        }
    }

    public final void sendOutboxMessage(int what) {
        sendOutboxMessage(what, 0, 0, null);
    }

    public final void sendOutboxMessage(int what, Object obj) {
        sendOutboxMessage(what, 0, 0, obj);
    }

    public final void sendOutboxMessage(int what, int arg1, Object obj) {
        sendOutboxMessage(what, arg1, 0, obj);
    }

    /**
     * Each handler gets its own Message from the pool, because a Message can be queued only once.
     * With two registered handlers, each receives a copy of what, arg1 and arg2, and both share
     * the same obj reference.
     */
    public final void sendOutboxMessage(int what, int arg1, int arg2, Object obj) {
        if (!mOutboxHandlers.isEmpty()) {
            synchronized (mOutboxHandlers) {
                for (Handler handler : mOutboxHandlers) {
                    Message msg = Message.obtain(handler, what, arg1, arg2, obj);
                    msg.sendToTarget();
                }
            }
        } else {
            Log.w(TAG, String.format("No outbox handler to handle outgoing message (%d)", what));
        }
    }

    public final void sendInboxMessage(int what) {
        sendInboxMessage(what, 0, 0, null);
    }
    
    public final void sendInboxMessage(int what, Object obj) {
        sendInboxMessage(what, 0, 0, obj);
    }
    
    public final void sendInboxMessage(int what, int arg1, Object obj) {
        sendInboxMessage(what, arg1, 0, obj);
    }

    /**
     * Each inbox handler receives every what code, whichever layer the code is meant for.
     */
    public final void sendInboxMessage(int what, int arg1, int arg2, Object obj) {
        if (!mInboxHandlers.isEmpty()) {
            synchronized (mInboxHandlers) {
                for (Handler handler : mInboxHandlers) {
                    final Message msg = Message.obtain(handler, what, arg1, arg2, obj);
                    msg.sendToTarget();
                }
            }
        } else {
            Log.w(TAG, String.format("No outbox handler to handle outgoing message (%d)", what));
        }
    }

    /**
     * Quitting each inbox looper ends both layer threads and drops their queued messages. The
     * singleton reference stays set; kill clears it.
     */
    public final void dispose() {
        for (final Handler handler : mInboxHandlers) {
            handler.getLooper().quit();
        }

    }

}
