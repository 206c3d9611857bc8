/*
 * Defines a Binder interface for driving a conference session in another process: joining a
 * channel, stopping, and pushing audio and video frames whose bytes travel as a
 * ParcelFileDescriptor. A caller gets an instance from Stub.asInterface. That returns the local
 * object when the binder lives in the same process, and otherwise wraps the binder in a Proxy.
 * Proxy writes each argument into a Parcel in a fixed order and sends it under a transaction code.
 * The service side extends Stub, whose onTransact reads the arguments back in the same order and
 * calls the matching method. DefaultImpl and the static default slot give Proxy a fallback when
 * the remote side reports a code as unhandled.
 */
package app.conference;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface ConferenceRemoteService extends IInterface {


    /**
     * Asks the service to join a channel with the given ids, token and capture settings. The
     * arguments are sent in exactly this order, so Proxy.joinChannel and the matching onTransact
     * case must stay aligned with it.
     */
    public void joinChannel(int uid, String appid, String token, String channel, int orientationMode, int width,
                            int height, int fps) throws RemoteException;

    public void stop() throws RemoteException;

    /**
     * Carries one audio frame's format and byte count plus a descriptor for the frame data. The
     * descriptor may be null, which is sent as a 0 flag.
     */
    public void pushAudioFrame(int samplerate, int channels, int size, ParcelFileDescriptor fileDescriptor) throws RemoteException;

    /**
     * Same shape as pushAudioFrame, with width, height, stride and size describing the video
     * frame.
     */
    public void pushVideoFrame(int width, int height, int stride, int size, ParcelFileDescriptor fileDescriptor) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ConferenceRemoteService {
        /**
         * Identifies this interface on both sides. Proxy writes it as the interface token and
         * onTransact checks it with enforceInterface, so both processes must use the same string.
         */
        public static final String DESCRIPTOR = "com.elnoren.conference.IRemoteService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR. queryLocalInterface on it then returns the
            // object itself, and same-process callers skip the Parcel path.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into this interface,
         * generating a proxy if needed.
         */
        public static ConferenceRemoteService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder finds this interface and the real implementation is
            // returned directly; any other binder gets a Proxy that forwards calls across
            // processes.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ConferenceRemoteService))) {
                return ((ConferenceRemoteService) iin);
            }
            return new ConferenceRemoteService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Each case reads the arguments in the order the Proxy wrote them and calls the
            // implementation. It then writes an empty no-exception header so Proxy's readException
            // returns normally. Returning true tells Binder the code was handled.
            switch (code) {
                // The framework's descriptor query is answered without an interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_joinChannel: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    int _arg4;
                    _arg4 = data.readInt();
                    int _arg5;
                    _arg5 = data.readInt();
                    int _arg6;
                    _arg6 = data.readInt();
                    int _arg7;
                    _arg7 = data.readInt();
                    this.joinChannel(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(descriptor);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pushAudioFrame: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    android.os.ParcelFileDescriptor _arg3;
                    // A nonzero flag means a descriptor follows in the parcel; 0 means the caller
                    // passed null.
                    if ((0 != data.readInt())) {
                        _arg3 = android.os.ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    this.pushAudioFrame(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pushVideoFrame: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    android.os.ParcelFileDescriptor _arg4;
                    if ((0 != data.readInt())) {
                        _arg4 = android.os.ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    this.pushVideoFrame(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling. A false result there is what
                    // Proxy treats as unhandled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements ConferenceRemoteService {
            /**
             * Binder of the remote object; every call is sent through it.
             */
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
            public void joinChannel(int uid, String appid, String token, String channel, int orientationMode, int width, int height, int fps) throws RemoteException {
                // Parcels come from the system pool. They are recycled in finally on every path,
                // including the default-implementation return and any exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first because each onTransact case starts with
                    // enforceInterface.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(appid);
                    _data.writeString(token);
                    _data.writeString(channel);
                    _data.writeInt(orientationMode);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(fps);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_joinChannel, _data, _reply, 0);
                    // A false status means the remote side did not handle the code. The call then
                    // goes to the registered default implementation, if any, instead of reading a
                    // reply.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().joinChannel(uid, appid, token, channel, orientationMode, width, height, fps);
                        return;
                    }
                    // Rethrows an exception the service wrote into the reply; otherwise the call
                    // simply returns.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stop();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pushAudioFrame(int samplerate, int channels, int size, ParcelFileDescriptor fileDescriptor) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(samplerate);
                    _data.writeInt(channels);
                    _data.writeInt(size);
                    // The 1/0 flag tells the receiving case whether to read a descriptor, matching
                    // the check in onTransact.
                    if ((fileDescriptor != null)) {
                        _data.writeInt(1);
                        fileDescriptor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pushAudioFrame, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pushAudioFrame(samplerate, channels, size, fileDescriptor);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pushVideoFrame(int width, int height, int stride, int size, ParcelFileDescriptor fileDescriptor) throws RemoteException {
                Parcel _data = android.os.Parcel.obtain();
                Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(stride);
                    _data.writeInt(size);
                    if ((fileDescriptor != null)) {
                        _data.writeInt(1);
                        fileDescriptor.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_pushVideoFrame, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pushVideoFrame(width, height, stride, size, fileDescriptor);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Process-wide fallback shared by every Proxy of this interface, set once through
             * Stub.setDefaultImpl.
             */
            public static ConferenceRemoteService sDefaultImpl;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow method order. Both sides must agree, so
         * a new method needs the next number rather than shifting these.
         */
        public static final int TRANSACTION_joinChannel = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_pushAudioFrame = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_pushVideoFrame = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Installs the fallback once. A call after a non-null impl has been stored throws
         * IllegalStateException. A null impl stores nothing and returns false, so a later call can
         * still succeed.
         */
        public static boolean setDefaultImpl(ConferenceRemoteService impl) {
            // Only one default implementation can be set.
            if (ConferenceRemoteService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ConferenceRemoteService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ConferenceRemoteService getDefaultImpl() {
            return ConferenceRemoteService.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation whose every call does nothing and whose asBinder returns null; usable as the
     * fallback passed to setDefaultImpl.
     */
    class DefaultImpl implements ConferenceRemoteService {
        @Override
        public void joinChannel(int uid, String appid, String token, String channel, int orientationMode, int width, int height, int fps) throws RemoteException {
        }

        @Override
        public void stop() throws RemoteException {
        }

        @Override
        public void pushAudioFrame(int samplerate, int channels, int size, ParcelFileDescriptor fileDescriptor) throws RemoteException {
        }

        @Override
        public void pushVideoFrame(int width, int height, int stride, int size, ParcelFileDescriptor fileDescriptor) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
