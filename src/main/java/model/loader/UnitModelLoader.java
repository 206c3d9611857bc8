/*
 * Glide loader that hands each model back as its own data. It accepts every model and fetches
 * synchronously from memory, with nothing to clean up or cancel. One stateless instance of the
 * loader, and one of its factory, serves all model types, because nothing in them depends on the
 * type argument.
 */
package model.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import app.signature.ObjectKey;

/**
 * A no-op loader for non-null models that will return them directly as the data.
 */
public class UnitModelLoader<Model> implements ModelLoader<Model, Model> {
  /**
   * Holds no state, so this single instance serves every model type.
   */
  public static final UnitModelLoader<?> INSTANCE = new UnitModelLoader<>();

  @Deprecated
  public UnitModelLoader() { }

  public static <T> UnitModelLoader<T> getInstance() {
    // Casting to the correct type is safe because we don't return anything associated with the type
    // when we unit load the model.
    return (UnitModelLoader<T>) INSTANCE;
  }

  @Override
  public boolean handles(@NonNull Model model) {
    // Every model qualifies, because the data is simply the model itself.
    return true;
  }

  @Override
  public LoadData<Model> buildLoadData(@NonNull Model model, int width, int height,
      @NonNull Options options) {
    // The cache key is built from the model itself, and the fetcher needs nothing else.
    return new LoadData<>(new ObjectKey(model), new UnitDataFetcher<>(model));
  }

  public static class Factory<Model> implements ModelLoaderFactory<Model, Model> {
    public static final Factory<?> FACTORY = new Factory<>();

    @Deprecated
    public Factory() { }

    @SuppressWarnings("unchecked")
    public static <T> Factory<T> getInstance() {
      return (Factory<T>) FACTORY;
    }

    @Override
    @NonNull
    public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
      // Returns the shared loader rather than a new one; multiFactory is never consulted.
      return UnitModelLoader.getInstance();
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  public static class UnitDataFetcher<Model> implements DataFetcher<Model> {
    public final Model model;

    public UnitDataFetcher(Model model) {
      this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Model> callback) {
      // Delivers synchronously on the calling thread with no I/O that could fail, so no failure is
      // ever reported.
      callback.onDataReady(model);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
      return DataSource.LOCAL;
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Class<Model> getDataClass() {
      // Uses the runtime class, so a subclass instance reports that subclass. The model must be
      // non-null because getClass is called on it.
      return (Class<Model>) model.getClass();
    }
  }
}
