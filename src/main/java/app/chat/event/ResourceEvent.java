/*
 * Wraps a single Resource object, exposed through both the public field and its getter.
 */
package app.chat.event;

import com.elnoren.mobile.resource.Resource;

public class ResourceEvent {
    public Resource resource;
    public ResourceEvent(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }
}
