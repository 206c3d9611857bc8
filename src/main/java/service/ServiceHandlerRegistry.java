package service;

import servicehandler.ServiceHandlerImpl;

/**
 * Holds the service handler the app sets at start-up (AppInitializer.initServiceHandler).
 */
public class ServiceHandlerRegistry {

    public static final ServiceHandlerRegistry instance = new ServiceHandlerRegistry();

    public ServiceHandlerImpl handler;

    public static ServiceHandlerRegistry getInstance() {
        return instance;
    }

    public void setHandler(ServiceHandlerImpl handler) {
        this.handler = handler;
    }
}
