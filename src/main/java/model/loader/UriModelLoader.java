package model.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import app.signature.ObjectKey;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A generic {@link ModelLoader} for converting {@link android.net.Uri}s to the data types supported
 * by the given {@link Opener}.
 *
 * @param <Data> The type of data that if retrieved will correspond to the type provided by the
 *               given {@link Opener}.
 */
public class UriModelLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Only these three schemes are handled. Matching is exact and case-sensitive, so a scheme
   * written as "FILE" is not accepted.
   */
  public static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<>(
      Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE,
          ContentResolver.SCHEME_CONTENT)));

  public final Opener<Data> opener;

  /**
   * Opens File handles associated with Android internal Uris.
   */
  public interface Opener<Data> {
    /**
     * Each factory below opens the URI as a different kind of data, which fixes the loader's data
     * type.
     */
    DataFetcher<Data> open(Uri uri);
  }

  public UriModelLoader(Opener<Data> opener) {
    this.opener = opener;
  }

  @Override
  public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
      @NonNull Options options) {
    // A new fetcher is made for every load. The key is the URI alone, so it does not change with
    // width, height or options.
    return new LoadData<>(new ObjectKey(uri), opener.open(uri));
  }

  @Override
  public boolean handles(@NonNull Uri uri) {
    // A URI with no scheme gives null, which is not in the set, so relative URIs are turned away
    // here.
    return SCHEMES.contains(uri.getScheme());
  }

  /**
   * Opens {@link InputStream}s for Android {@link Uri}s that point to mime typed data or resources.
   */
  public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>,
      Opener<InputStream> {
    public final ContentResolver resolver;

    public StreamFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public DataFetcher<InputStream> open(Uri uri) {
      return new StreamLocalUriFetcher(resolver, uri);
    }

    @Override
    @NonNull
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // The factory is its own opener, so every loader it builds shares this resolver.
      return new UriModelLoader<>(this);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /**
   * Opens {@link ParcelFileDescriptor}s for Android {@link Uri}s that point to mime typed data or
   * resources.
   */
  public static class FileDescriptorFactory
      implements ModelLoaderFactory<Uri, ParcelFileDescriptor>, Opener<ParcelFileDescriptor> {
    public final ContentResolver resolver;

    public FileDescriptorFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public DataFetcher<ParcelFileDescriptor> open(Uri uri) {
      return new FileDescriptorLocalUriFetcher(resolver, uri);
    }

    @Override
    @NonNull
    public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new UriModelLoader<>(this);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /**
   * Opens {@link AssetFileDescriptor}s for Android {@link Uri}s that point to mime typed data or
   * resources.
   */
  public static final class AssetFileDescriptorFactory implements
      ModelLoaderFactory<Uri, AssetFileDescriptor>, Opener<AssetFileDescriptor> {
    public final ContentResolver resolver;

    public AssetFileDescriptorFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public DataFetcher<AssetFileDescriptor> open(Uri uri) {
      return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new UriModelLoader<>(this);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
