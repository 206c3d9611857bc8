/*
 * Defines one-way conversion from F to T, and an abstract pair that supplies both directions.
 */
package app.convert;

public interface Converter<F, T> {
    T convert(F from);

    abstract class ConverterPair<F, T> {
        public abstract Converter<T, F> reverse();

        public abstract Converter<F, T> forward();
    }
}
