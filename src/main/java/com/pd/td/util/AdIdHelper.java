/*
 * Binds to the identifier service of Google Play services, waits for its binder, makes two raw
 * binder calls for the id and the tracking flag, and then unbinds. The binding callback and the
 * waiting caller meet through a one-slot queue. Each call is written by hand as a Parcel that
 * starts with the interface token, and its reply is parsed by hand, so the reads must match the
 * layout the service writes.
 */
package com.pd.td.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's own advertising-id lookup, asking the Play services identifier service over its
 * binder directly. Blocks, so it runs on a worker thread; throws when the service is absent.
 */
public final class AdIdHelper {
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdIdInfo {
        public final String id;
        public final boolean limitAdTrackingEnabled;

        AdIdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }

    public static AdIdInfo getAdIdInfo(Context context) throws Exception {
        // Capacity one: the first binder delivered is kept, and offer drops any later one instead
        // of blocking the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // When bindService returns false, nothing will ever connect, so failing here avoids
        // waiting out the full timeout.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service unavailable");
        }
        try {
            // Waits at most ten seconds for onServiceConnected; a null result means the connection
            // never came.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service timed out");
            }
            // The reply to code 1 holds a string, read as the id; the reply to code 2 holds an
            // int, and any nonzero value means tracking is limited.
            Parcel idReply = transact(binder, 1);
            String id = idReply.readString();
            idReply.recycle();
            Parcel latReply = transact(binder, 2);
            boolean limited = latReply.readInt() != 0;
            latReply.recycle();
            return new AdIdInfo(id, limited);
        } finally {
            // Unbinding runs on success, on timeout and when a call fails alike, so the connection
            // never outlives this method.
            context.unbindService(connection);
        }
    }

    /** Runs one call of the service; the caller reads and recycles the reply. */
    private static Parcel transact(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code == 2) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply, before a
            // result is read from it.
            reply.readException();
            return reply;
        } finally {
            // Only the request is recycled here; the reply is returned and belongs to the caller.
            data.recycle();
        }
    }
}
