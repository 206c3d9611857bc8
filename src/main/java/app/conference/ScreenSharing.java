/*
 * Defines a remote interface of six screen-sharing operations, plus the Binder code that lets a
 * caller in one process reach an implementation in another. A caller gets an instance through
 * Stub.asInterface. It hands back the local object when one is registered in the same process, and
 * otherwise wraps the IBinder in a Proxy. Each Proxy method packs the descriptor and its arguments
 * into a Parcel and sends them under a fixed transaction code. On the receiving side,
 * Stub.onTransact checks the descriptor, reads the arguments in the same order and calls the
 * matching abstract method, and a default implementation can be installed once as a fallback for
 * calls the remote side does not handle.
 */
package app.conference;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScreenSharing extends IInterface {

  /**
   * Across processes the callback travels as its binder and is turned back into a
   * ScreenSharingCallback by that type's Stub.asInterface on the receiving side.
   */
  void registerCallback(ScreenSharingCallback callback) throws RemoteException;

  void setSharingToken(String token) throws RemoteException;

  void stopSharing() throws RemoteException;

  void startSharing() throws RemoteException;

  void unregisterCallback(ScreenSharingCallback callback) throws RemoteException;

  void pauseSharing() throws RemoteException;

  /**
   * Server-side base that an implementation extends; because it is itself a Binder, passing it to
   * another process routes that process's calls into onTransact.
   */
  abstract class Stub extends Binder implements ScreenSharing {

    /**
     * Identity string written first into every request Parcel and checked by enforceInterface on
     * receipt; both ends must use the same value or the receiving side throws.
     */
    public static final String DESCRIPTOR = "com.elnoren.conference.IScreenSharing";

    /**
     * Transaction codes shared by Proxy and onTransact; each code must mean the same method on
     * both ends, so renumbering one side alone sends calls to the wrong method.
     */
    public static final int TRANSACTION_registerCallback = 1;
    public static final int TRANSACTION_unregisterCallback = 2;
    public static final int TRANSACTION_startSharing = 3;
    public static final int TRANSACTION_stopSharing = 4;
    public static final int TRANSACTION_setSharingToken = 5;
    public static final int TRANSACTION_pauseSharing = 6;

    /**
     * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds it
     * when the caller is in the same process.
     */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the object itself when the binder is local and implements
     * this interface, and otherwise a Proxy that forwards each call through transact.
     */
    public static app.conference.ScreenSharing asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((iInterface != null) && ((iInterface instanceof app.conference.ScreenSharing)))
        return (app.conference.ScreenSharing) iInterface;
      return new app.conference.ScreenSharing.Stub.Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
      // Dispatches an incoming call by its code; codes not listed here go to Binder's own
      // onTransact.
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_registerCallback:
          // Checks the interface token that the Proxy wrote first, so a Parcel meant for another
          // interface is refused before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          // Reads the strong binder the Proxy wrote and converts it into a callback with that
          // type's asInterface.
          registerCallback(ScreenSharingCallback.Stub.asInterface(data.readStrongBinder()));
          // Writes an empty exception header, which the Proxy's readException consumes before
          // returning normally.
          reply.writeNoException();
          return true;
        case TRANSACTION_unregisterCallback:
          data.enforceInterface(DESCRIPTOR);
          unregisterCallback(ScreenSharingCallback.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_startSharing:
          data.enforceInterface(DESCRIPTOR);
          startSharing();
          reply.writeNoException();
          return true;
        case TRANSACTION_stopSharing:
          data.enforceInterface(DESCRIPTOR);
          stopSharing();
          reply.writeNoException();
          return true;
        case TRANSACTION_setSharingToken:
          data.enforceInterface(DESCRIPTOR);
          // Read with readString to match the Proxy's writeString; a null token comes through as
          // null.
          setSharingToken(data.readString());
          reply.writeNoException();
          return true;
        case TRANSACTION_pauseSharing:
          data.enforceInterface(DESCRIPTOR);
          pauseSharing();
          reply.writeNoException();
          return true;
      }
    }

    public static class Proxy implements app.conference.ScreenSharing {
      /**
       * Fallback shared by every Proxy; it is set through Stub.setDefaultImpl and used only when
       * transact reports a call as unhandled.
       */
      public static app.conference.ScreenSharing sDefaultImpl;
      public IBinder mRemote;

      public Proxy(IBinder binder) {
        this.mRemote = binder;
      }

      @Override
      public void registerCallback(ScreenSharingCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The descriptor must go before the arguments, because onTransact calls enforceInterface
          // before it reads them.
          data.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          // A null callback is sent as a null binder instead of calling asBinder on it.
          data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
          // With flags 0, transact blocks until the remote onTransact returns; only a false
          // result, meaning the code was not handled, repeats the call on an installed default
          // implementation.
          if (!this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().registerCallback(callback);
            return;
          }
          // Rethrows on this side any exception the remote side recorded in the reply; after
          // writeNoException it simply returns.
          reply.readException();
          return;
        } finally {
          // Both Parcels come from a pool through obtain, so they go back in finally even when
          // transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setSharingToken(String token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          // Here the argument is a plain string written after the token, not a binder.
          data.writeString(token);
          if (!this.mRemote.transact(TRANSACTION_setSharingToken, data, reply, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().setSharingToken(token);
            return;
          }
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void stopSharing() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          if (!this.mRemote.transact(TRANSACTION_stopSharing, data, reply, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().stopSharing();
            return;
          }
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IBinder asBinder() {
        // Returns the remote binder, not this Proxy, so passing it onward hands over the real
        // connection.
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return app.conference.ScreenSharing.Stub.DESCRIPTOR;
      }

      @Override
      public void startSharing() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          if (!this.mRemote.transact(TRANSACTION_startSharing, data, reply, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().startSharing();
            return;
          }
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void unregisterCallback(ScreenSharingCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
          if (!this.mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().unregisterCallback(callback);
            return;
          }
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void pauseSharing() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(app.conference.ScreenSharing.Stub.DESCRIPTOR);
          if (!this.mRemote.transact(TRANSACTION_pauseSharing, data, reply, 0) && app.conference.ScreenSharing.Stub.getDefaultImpl() != null) {
            app.conference.ScreenSharing.Stub.getDefaultImpl().pauseSharing();
            return;
          }
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    public static app.conference.ScreenSharing getDefaultImpl() {
      return app.conference.ScreenSharing.Stub.Proxy.sDefaultImpl;
    }

    /**
     * Installs the process-wide fallback only once: a second call while one is set throws
     * IllegalStateException, and a null argument leaves it unset and returns false.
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
   * Accepts every operation without doing anything and returns null from asBinder.
   */
  public class NoOpScreenSharing implements ScreenSharing {
    @Override
    public void registerCallback(ScreenSharingCallback callback) throws RemoteException {
    }

    @Override
    public void setSharingToken(String token) throws RemoteException {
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
    public void unregisterCallback(ScreenSharingCallback callback) throws RemoteException {
    }

    @Override
    public void pauseSharing() throws RemoteException {
    }
  }
}
