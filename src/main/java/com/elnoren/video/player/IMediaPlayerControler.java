/*
 * Binder interface with two remote calls, isPlaying and getMediaInfo, in the shape of an AIDL
 * interface. A service subclasses Stub and implements both methods; onTransact unpacks each
 * incoming transaction code, calls the matching method and writes the result into the reply
 * parcel. A client passes a received IBinder to Stub.asInterface and gets either the local object
 * or a Proxy2 that marshals each call into a transaction. A static fallback implementation can be
 * installed once, and the proxy uses it when a transaction is not handled.
 */
package com.elnoren.video.player;

import android.os.IInterface;

public interface IMediaPlayerControler extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IMediaPlayerControler {
        public static final String DESCRIPTOR = "com.elnoren.video.player.IMediaPlayerControler";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMediaPlayerControler interface,
         * generating a proxy if needed.
         */
        public static IMediaPlayerControler asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the stub itself, and calls skip parceling. Across
            // processes it is null, and a proxy is built instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMediaPlayerControler))) {
                return ((IMediaPlayerControler) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the platform's descriptor query; answering with
                // DESCRIPTOR tells callers which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    // Rejects parcels whose interface token, written by the proxy's
                    // writeInterfaceToken, does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isPlaying();
                    reply.writeNoException();
                    // Booleans cross the binder as an int, 1 for true and 0 for false, and the
                    // proxy reads any non-zero value as true.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getMediaInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String result = this.getMediaInfo();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy2 implements IMediaPlayerControler {
            public android.os.IBinder remote;

            public Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Queries whether the player is playing.
             */
            public boolean isPlaying() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = remote.transact(Stub.TRANSACTION_isPlaying, data, reply, 0);
                    // transact returns false when the remote side does not handle the code, and
                    // then the installed fallback answers instead. If no fallback is installed,
                    // the reply is read anyway.
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().isPlaying();
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    // Parcels come from a pool and are returned in finally, so they are recycled
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public java.lang.String getMediaInfo() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.lang.String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = remote.transact(Stub.TRANSACTION_getMediaInfo, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        // Returning from inside the try still runs the finally block, so both
                        // parcels are recycled on this path too.
                        return getDefaultImpl().getMediaInfo();
                    }
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public static IMediaPlayerControler sDefaultImpl;
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and the proxy and
         * the stub must use the same numbers.
         */
        public static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        public static final int TRANSACTION_getMediaInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Installs the fallback at most once. A second call after a non-null install throws, while
         * passing null installs nothing and returns false.
         */
        public static boolean setDefaultImpl3(IMediaPlayerControler impl) {
            if (Proxy2.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy2.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMediaPlayerControler getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }
    }

    public boolean isPlaying() throws android.os.RemoteException;

    public java.lang.String getMediaInfo() throws android.os.RemoteException;

    /**
     * Fallback-style implementation that answers false and null and has no binder.
     */
    class DefaultImpl implements IMediaPlayerControler {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public boolean isPlaying() throws android.os.RemoteException {
            return false;
        }

        @Override
        public java.lang.String getMediaInfo() throws android.os.RemoteException {
            return null;
        }
    }
}
