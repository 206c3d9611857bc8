/*
 * Keeps one feature module per class, built only when first asked for. register stores a name and
 * a bridge in two maps keyed by the class, and obtain, reached through the static get, builds the
 * module by reflection and caches it in the third map. getInstance must run before get, which
 * otherwise throws; register and obtain both hold the instance's lock.
 */
package modules;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import plugin.BaseModule;

/**
 * The app's feature modules by class: the start-up registers each under its name, and the first
 * get builds it (constructor (Application, String, Bridge)) and keeps it.
 */
public class ModuleRegistry {

    public static ModuleRegistry instance;

    public final Application application;
    public final Map<Class<?>, String> names = new HashMap<>();
    public final Map<Class<?>, BaseModule.Bridge> bridges = new HashMap<>();
    public final Map<Class<?>, BaseModule> modules = new HashMap<>();

    public ModuleRegistry(Application application) {
        this.application = application;
    }

    public static synchronized ModuleRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleRegistry((Application) context.getApplicationContext());
        }
        return instance;
    }

    /** A class registered again gets the new name and bridge; a module already built is released. */
    public synchronized void register(Class<? extends BaseModule> type, String name, BaseModule.Bridge bridge) {
        // Releasing and dropping the built module makes the next obtain build a new one with the
        // new name and bridge.
        BaseModule old = modules.remove(type);
        if (old != null) {
            old.release();
        }
        names.put(type, name);
        bridges.put(type, bridge);
    }

    /**
     * Reads the static field without locking, and throws until getInstance has created the
     * registry.
     */
    public static <T extends BaseModule> T get(Class<T> type) {
        ModuleRegistry registry = instance;
        if (registry == null) {
            throw new IllegalStateException("no module is registered yet: " + type.getName());
        }
        return registry.obtain(type);
    }

    public synchronized <T extends BaseModule> T obtain(Class<T> type) {
        BaseModule module = modules.get(type);
        if (module == null) {
            String name = names.get(type);
            if (name == null) {
                throw new IllegalStateException("module not registered: " + type.getName());
            }
            try {
                Constructor<?> constructor = null;
                // Keeps the last public three-parameter constructor found; newInstance then passes
                // application, name and bridge in that order, so its parameters must accept them.
                for (Constructor<?> c : type.getConstructors()) {
                    if (c.getParameterTypes().length == 3) {
                        constructor = c;
                    }
                }
                if (constructor == null) {
                    throw new IllegalStateException("no module constructor in " + type.getName());
                }
                module = (BaseModule) constructor.newInstance(application, name, bridges.get(type));
            } catch (ReflectiveOperationException e) {
                // Exceptions thrown by the module's constructor arrive as
                // InvocationTargetException and are wrapped here as well.
                throw new IllegalStateException(e);
            }
            modules.put(type, module);
        }
        return type.cast(module);
    }
}
