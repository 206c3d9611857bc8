/*
 * Carries one call, dispatch(Bundle), across a Binder boundary. Stub is the receiving side:
 * onTransact checks the interface token, unpacks the Bundle and calls the local dispatch. Proxy2
 * is the calling side: it writes the token, a presence flag and the Bundle into a Parcel and sends
 * it with TRANSACTION_dispatch. asInterface decides which side a caller gets. The static
 * sDefaultImpl is used only when a transaction is not handled.
 */
package mcs.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface McsSdkService extends IInterface {

    /**
     * The Bundle may be null; Proxy2 and onTransact keep that through the 0/1 presence flag
     * written before it.
     */
    void dispatch(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements McsSdkService {

        /**
         * Both sides must use this exact string, because enforceInterface checks it against the
         * token that writeInterfaceToken wrote and throws SecurityException on a mismatch.
         */
        public static final String DESCRIPTOR = "com.mcs.aidl.IMcsSdkService";
        public static final int TRANSACTION_dispatch = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering this object lets queryLocalInterface in the same process return it
            // directly, so no Parcel is built for local calls.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static McsSdkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object is returned as it is; a binder from another process gets wrapped in a
            // new Proxy2 on each call.
            IInterface iin =
                    binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof McsSdkService) {
                return (McsSdkService) iin;
            }
            return new McsSdkService.Stub.Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Descriptor queries are answered without enforceInterface, since the caller is
                // asking which interface this is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_dispatch: {
                    data.enforceInterface(descriptor);
                    Bundle arg0 = null;
                    // Reads must mirror Proxy2's writes: an int of 0 means null, and any other
                    // value means a Bundle follows.
                    if ((0 != data.readInt())) {
                        arg0 = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.dispatch(arg0);
                    // Marks the reply as carrying no error, so the caller's reply.readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and leave it
         * unchanged.
         */
        public static boolean setDefaultImpl(McsSdkService impl) {
            if (Proxy2.sDefaultImpl == null && impl != null) {
                Proxy2.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static McsSdkService getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }

        public static class Proxy2 implements McsSdkService {

            public IBinder mRemote;

            public Proxy2(IBinder remote) {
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
            public void dispatch(Bundle receiveText) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((receiveText != null)) {
                        data.writeInt(1);
                        receiveText.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A false result means the remote did not handle the code; the default
                    // implementation then takes the same Bundle, and without one the code falls
                    // through to readException.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_dispatch, data, reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().dispatch(receiveText);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    // Runs on every path, including the early return and thrown exceptions, so
                    // both Parcels go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            public static McsSdkService sDefaultImpl;
        }
    }

    /**
     * A no-op implementation: dispatch ignores its Bundle, and asBinder returns null because no
     * Binder stands behind it.
     */
    static class NullImpl implements McsSdkService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void dispatch(Bundle bundle) throws RemoteException {

        }
    }
}
