/*
 * Generic callback that receives either the parsed data or the failure's Throwable.
 */
package network;

public interface ResultCallback2<T> {

    void onResponse(T data);

    void onFailure(Throwable e);
}
