/*
 * Defines a Binder callback that carries three notifications: an error code, a token about to
 * expire, and a status change. Stub.asInterface hands out the local object or a Proxy. Proxy packs
 * the arguments behind the interface token and sends them under fixed codes, and Stub.onTransact
 * unpacks them and calls the receiving implementation. Each Proxy call blocks until the receiver
 * returns. If the receiver reports a code as unhandled, the call is routed to the default
 * implementation when one is set.
 */
package app.conference;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScreenSharingCallback  extends IInterface {
    /**
     * The error code is the only argument carried across; the other two callbacks carry none.
     */
    public void onError(int error) throws RemoteException;

    public void onTokenWillExpire() throws RemoteException;

    public void onStatusChanged() throws RemoteException;


    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ScreenSharingCallback {
        /**
         * Must match on both ends, since Proxy writes it as the interface token and onTransact
         * checks it before reading arguments.
         */
        public static final String DESCRIPTOR = "com.elnoren.conference.INotification";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Lets queryLocalInterface on this binder return this object, so asInterface skips the
            // Proxy for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into this interface,
         * generating a proxy if needed.
         */
        public static ScreenSharingCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Same-process binders resolve to the receiver itself; any other binder is wrapped in
            // a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ScreenSharingCallback))) {
                return ((ScreenSharingCallback) iin);
            }
            return new ScreenSharingCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Every handled case checks the token, reads arguments in Proxy's write order, invokes
            // the method and writes an empty no-exception reply. Unknown codes fall through to
            // Binder.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTokenWillExpire: {
                    data.enforceInterface(descriptor);
                    this.onTokenWillExpire();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    data.enforceInterface(descriptor);
                    this.onStatusChanged();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements ScreenSharingCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(int error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    // Blocking call (flags 0). A false status means the receiver did not handle
                    // the code; the call is then repeated on the default implementation instead of
                    // reading the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(error);
                        return;
                    }
                    // Rethrows any exception the receiver wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every exit path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTokenWillExpire() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTokenWillExpire, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTokenWillExpire();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStatusChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStatusChanged, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStatusChanged();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * Fallback shared by all proxies of this interface, written only by
             * Stub.setDefaultImpl.
             */
            public static ScreenSharingCallback sDefaultImpl;
        }

        /**
         * Codes follow method order from FIRST_CALL_TRANSACTION; both processes must use the same
         * numbering.
         */
        public static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onTokenWillExpire = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_onStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Throws if a fallback is already installed. A null argument leaves the slot empty and
         * returns false.
         */
        public static boolean setDefaultImpl(ScreenSharingCallback impl) {
            // Only one default implementation can be set.
            if (ScreenSharingCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ScreenSharingCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ScreenSharingCallback getDefaultImpl() {
            return ScreenSharingCallback.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op receiver whose asBinder is null, suitable as the fallback for setDefaultImpl.
     */
    class DefaultImpl implements ScreenSharingCallback {
        @Override
        public void onError(int error) throws RemoteException {
        }

        @Override
        public void onTokenWillExpire() throws RemoteException {
        }

        @Override
        public void onStatusChanged() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
