/*
 * Defines how a Resource is resolved into some object and how a resource is opened from a Context
 * and a Bundle of arguments. DEFAULT does neither.
 */
package app.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;

public interface ResourceHandler {

    /**
     * resolveResource returns null for every input, and openResource does nothing.
     */
    class NoopResourceHandler implements ResourceHandler {
        @Override
        public Object resolveResource(Resource resource) {
            return null;
        }

        @Override
        public void openResource(Context context, Bundle args) {
            // Noop Resource Handler
        }

    }

    ResourceHandler DEFAULT = new NoopResourceHandler();


    Object resolveResource(Resource resource);

    void openResource(Context context, Bundle args);

}
