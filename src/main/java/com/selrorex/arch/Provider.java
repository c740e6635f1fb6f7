package com.selrorex.arch;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance per type, registered by the Application, and hands them to @Provide fields.
 */
public final class Provider {

    private static final Map<Class<?>, Object> instances = new HashMap<>();

    private Provider() {
    }

    public static <T> void register(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(instances.get(type));
    }

    /**
     * Fills every @Provide field of the object, those of its superclasses included.
     */
    public static void provide(Object object) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Provide.class)) {
                    field.setAccessible(true);
                    try {
                        field.set(object, get(field.getType()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
