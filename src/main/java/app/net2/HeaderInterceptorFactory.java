/*
 * Abstract source of the HeaderInterceptor that HTTP configs receive through NetworkManager.
 */
package app.net2;

import app.http2.HeaderInterceptor;

public abstract class HeaderInterceptorFactory {

   public abstract HeaderInterceptor buildHeaders();
}
