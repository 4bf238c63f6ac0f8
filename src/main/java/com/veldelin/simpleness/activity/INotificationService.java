/*
 * Binder interface in AIDL style with two calls, start and stop. Stub is the service side: it
 * registers itself under DESCRIPTOR and maps incoming transaction codes to start and stop. Proxy
 * is the client side: each call writes the interface token, transacts with the matching code and
 * rethrows any exception the remote wrote. asInterface returns the local Stub for same-process
 * callers and a Proxy otherwise.
 */
package com.veldelin.simpleness.activity;

import android.os.RemoteException;

/**
 * 服务和客户端互相调用的接口
 */
public interface INotificationService extends android.os.IInterface {
    public void start() throws RemoteException;

    public void stop() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            INotificationService {
        /**
         * Both sides must use this same string, because enforceInterface checks the token that
         * writeInterfaceToken wrote.
         */
        private static final java.lang.String DESCRIPTOR = "com.veldelin.simpleness.activity.INotificationService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering here lets queryLocalInterface on this binder return this object to
            // same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an INotificationService interface,
         * generating a proxy if needed.
         */
        public static INotificationService asInterface(
                android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the same process this finds the Stub, so calls skip parceling. A binder from
            // another process returns null, so the binder is wrapped in a Proxy.
            android.os.IInterface iin = obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INotificationService))) {
                return ((INotificationService) iin);
            }
            return new INotificationService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
	            // Answers descriptor queries from the framework before the call codes are checked.
	            case INTERFACE_TRANSACTION: {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
            }
            switch (code) {
                case TRANSACTION_start: {
                    // Throws SecurityException when the caller's token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    // Writes the success marker that the Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than these fall to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stub and Proxy share these codes, so both sides must use the same order from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements INotificationService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void start() throws RemoteException {
                // Parcels come from a pool, and the finally block returns both even when transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking call that waits for the remote start to return.
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote in place of writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
