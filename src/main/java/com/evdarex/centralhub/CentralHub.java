/*
 * Keeps one static registry from a Class key to either a ready instance or a class to build later.
 * getService builds a registered class on its first lookup through the no-argument constructor,
 * then caches that instance in place of the class.
 */
package com.evdarex.centralhub;

import java.util.HashMap;
import java.util.Map;

public class CentralHub {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    public static <T> void registerService(Class<T> clazz, T object) {
        sServices.put(clazz, object);
    }

    public static <T> void registerService(Class<T> clazz, Class<? extends T> objectClass) {
        sServices.put(clazz, objectClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object object = sServices.get(clazz);
        // An unregistered key yields null, because the map returns null and null is not a Class.
        // Any failure to instantiate is rethrown as an Error.
        if (object instanceof Class) {
            try {
                object = ((Class) object).newInstance();
                sServices.put(clazz, object);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                throw new Error(e.getLocalizedMessage());
            }
        }

        return (T) object;
    }

    public static Map<Class<?>, Object> getService() {
        return sServices;
    }
}
