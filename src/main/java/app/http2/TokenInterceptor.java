/*
 * Lets a TokenSigner rewrite each request before it is sent, and falls back to the original
 * request when the signer returns null.
 */
package app.http2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

  public parseStatusJson.TokenSigner tokenProvider;

  public TokenInterceptor(parseStatusJson.TokenSigner tokenProvider) {
    this.tokenProvider = tokenProvider;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Request signRequest = tokenProvider.sign(chain.request());
    Request request = chain.request();
    if (signRequest != null) {
      request = signRequest;
    }
    return chain.proceed(request);
  }
}
