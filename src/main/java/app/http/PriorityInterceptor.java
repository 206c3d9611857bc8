/*
 * Base for interceptors with a sortable priority; when a client is built, ClientConfig's
 * comparator puts lower values first, and interceptors not of this type count as 0.
 */
package app.http;

import okhttp3.Interceptor;

public abstract class PriorityInterceptor implements Interceptor {

    public int priority;

    public PriorityInterceptor(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
