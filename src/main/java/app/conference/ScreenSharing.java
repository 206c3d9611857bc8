package app.conference;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for screen sharing; every call may throw RemoteException when the peer process
 * is gone.
 */
public interface ScreenSharing extends IInterface {

  void registerCallback(ScreenSharingCallback paramScreenSharingCallback) throws RemoteException;

  void setSharingToken(String paramString) throws RemoteException;

  void stopSharing() throws RemoteException;

  void startSharing() throws RemoteException;

  void unregisterCallback(ScreenSharingCallback paramScreenSharingCallback) throws RemoteException;

  void pauseSharing() throws RemoteException;

  abstract class Stub extends Binder implements ScreenSharing {

    /**
     * Both sides must use this exact descriptor; enforceInterface rejects any parcel written with
     * a different token.
     */
    public static final String DESCRIPTOR = "com.elnoren.conference.IScreenSharing";

    /**
     * Transaction codes are the wire contract between Proxy and Stub; renumbering one side alone
     * sends calls to the wrong method.
     */
    public static final int TRANSACTION_registerCallback = 1;
    public static final int TRANSACTION_unregisterCallback = 2;
    public static final int TRANSACTION_startSharing = 3;
    public static final int TRANSACTION_stopSharing = 4;
    public static final int TRANSACTION_setSharingToken = 5;
    public static final int TRANSACTION_pauseSharing = 6;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns the local object when the binder lives in this process, so no parceling happens;
     * otherwise wraps it in a Proxy. A null binder gives null.
     */
    public static app.conference.ScreenSharing asInterface(IBinder paramIBinder) {
      if (paramIBinder == null)
        return null;
      IInterface iInterface = paramIBinder.queryLocalInterface(DESCRIPTOR);
      if ((iInterface != null) && ((iInterface instanceof app.conference.ScreenSharing)))
        return (app.conference.ScreenSharing) iInterface;
      return new app.conference.ScreenSharing.Stub.Proxy(paramIBinder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
            throws RemoteException {
      switch (paramInt1) {
        default:
          return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        // Answers descriptor queries from the framework without calling into the implementation.
        case INTERFACE_TRANSACTION:
          paramParcel2.writeString(DESCRIPTOR);
          return true;
        case 1:
          paramParcel1.enforceInterface(DESCRIPTOR);
          // A null binder in the parcel reaches registerCallback as a null callback.
          registerCallback(ScreenSharingCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 2:
          paramParcel1.enforceInterface(DESCRIPTOR);
          unregisterCallback(ScreenSharingCallback.Stub.asInterface(paramParcel1.readStrongBinder()));
          paramParcel2.writeNoException();
          return true;
        case 3:
          paramParcel1.enforceInterface(DESCRIPTOR);
          startSharing();
          paramParcel2.writeNoException();
          return true;
        case 4:
          paramParcel1.enforceInterface(DESCRIPTOR);
          stopSharing();
          paramParcel2.writeNoException();
          return true;
        case 5:
          paramParcel1.enforceInterface(DESCRIPTOR);
          setSharingToken(paramParcel1.readString());
          paramParcel2.writeNoException();
          return true;
        case 6:
          paramParcel1.enforceInterface(DESCRIPTOR);
          pauseSharing();
          paramParcel2.writeNoException();
          return true;
      }
    }

    /**
     * Client-side stub that marshals each call into a Parcel and sends it through mRemote.
     */
    public static class Proxy implements app.conference.ScreenSharing {
      public static app.conference.ScreenSharing sDefaultImpl;
      public IBinder mRemote;

      public Proxy(IBinder paramIBinder) {
        this.mRemote = paramIBinder;
      }

      @Override
      public void registerCallback(ScreenSharingCallback paramScreenSharingCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          // A null callback is sent as a null binder, matching what the Stub reads back.
          parcel.writeStrongBinder((paramScreenSharingCallback != null) ? paramScreenSharingCallback.asBinder() : null);
          // transact returns false when the remote side does not handle the code; only then is the
          // default implementation used, if one was set.
          if (!this.mRemote.transact(1, parcel, parcel1, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().registerCallback(paramScreenSharingCallback);
            return;
          }
          // Rethrows on this side any exception the remote side wrote into the reply.
          parcel1.readException();
          return;
        } finally {
          // Both parcels come from a shared pool and are returned here on every path, including
          // exceptions.
          parcel1.recycle();
          parcel.recycle();
        }
      }

      @Override
      public void setSharingToken(String paramString) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          parcel.writeString(paramString);
          if (!this.mRemote.transact(5, parcel, parcel1, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().setSharingToken(paramString);
            return;
          }
          parcel1.readException();
          return;
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      @Override
      public void stopSharing() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          if (!this.mRemote.transact(4, parcel, parcel1, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().stopSharing();
            return;
          }
          parcel1.readException();
          return;
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return app.conference.ScreenSharing.Stub.DESCRIPTOR;
      }

      @Override
      public void startSharing() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          if (!this.mRemote.transact(3, parcel, parcel1, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().startSharing();
            return;
          }
          parcel1.readException();
          return;
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      @Override
      public void unregisterCallback(ScreenSharingCallback paramScreenSharingCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          parcel.writeStrongBinder((paramScreenSharingCallback != null) ? paramScreenSharingCallback.asBinder() : null);
          if (!this.mRemote.transact(2, parcel, parcel1, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().unregisterCallback(paramScreenSharingCallback);
            return;
          }
          parcel1.readException();
          return;
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      @Override
      public void pauseSharing() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          if (!this.mRemote.transact(6, parcel, parcel1, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().pauseSharing();
            return;
          }
          parcel1.readException();
          return;
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }
    }

    public static app.conference.ScreenSharing getDefaultImpl() {
      return app.conference.ScreenSharing.Stub.Proxy.sDefaultImpl;
    }

    /**
     * May be set only once; a second call throws even if the argument is null, and a null first
     * call leaves nothing set and returns false.
     */
    public static boolean setDefaultImpl(app.conference.ScreenSharing paramIScreenSharing) {
      if (app.conference.ScreenSharing.Stub.Proxy.sDefaultImpl != null)
        throw new IllegalStateException("setDefaultImpl() called twice");
      if (paramIScreenSharing != null) {
        app.conference.ScreenSharing.Stub.Proxy.sDefaultImpl = paramIScreenSharing;
        return true;
      }
      return false;
    }
  }

  /**
   * Does nothing for every call, and asBinder returns null, so it cannot be handed to asInterface
   * or sent across processes.
   */
  public class NoOpScreenSharing implements ScreenSharing {
    @Override
    public void registerCallback(ScreenSharingCallback paramScreenSharingCallback) throws RemoteException {
    }

    @Override
    public void setSharingToken(String paramString) throws RemoteException {
    }

    @Override
    public void stopSharing() throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public void startSharing() throws RemoteException {
    }

    @Override
    public void unregisterCallback(ScreenSharingCallback paramScreenSharingCallback) throws RemoteException {
    }

    @Override
    public void pauseSharing() throws RemoteException {
    }
  }
}
