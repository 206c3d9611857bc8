/*
 * Binder interface that declares no calls of its own, only the standard binder plumbing. Stub is
 * the local object a service hands out, asInterface turns an IBinder into an IFileDownloader, and
 * Proxy2 wraps a binder from another process.
 */
package com.elnoren.video.download;

public interface IFileDownloader extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IFileDownloader
  {
    public static final java.lang.String DESCRIPTOR = "com.elnoren.video.download.IFileDownloaderBinder";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an IFileDownloader interface,
     * generating a proxy if needed.
     */
    public static IFileDownloader asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface finds this object when the binder lives in the same process, so no
      // proxy is needed; otherwise calls go through Proxy2.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IFileDownloader))) {
        return ((IFileDownloader)iin);
      }
      return new Proxy2(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers INTERFACE_TRANSACTION with the descriptor so a client can check which interface
        // it holds; other codes go to Binder's default handling.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    public static class Proxy2 implements IFileDownloader
    {
      public android.os.IBinder mRemote;
      public Proxy2(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      public static IFileDownloader sDefaultImpl;
    }
    /**
     * The default can be set once: any call after a non-null set throws, and passing null returns
     * false without storing it.
     */
    public static boolean setDefaultImpl2(IFileDownloader impl) {
      if (Proxy2.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy2.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static IFileDownloader getDefaultImpl() {
      return Proxy2.sDefaultImpl;
    }
  }
  class DefaultImpl implements IFileDownloader
  {
    @Override public android.os.IBinder asBinder() {
      return null;
    }
  }
}
