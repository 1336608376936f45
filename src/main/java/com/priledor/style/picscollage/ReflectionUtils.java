package com.priledor.style.picscollage;

import java.lang.reflect.Method;

/**
 * Looks up classes and methods by name for calls into hidden platform APIs.
 */
public final class ReflectionUtils {
    public static Class<?> findClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    // Declared methods of the class and its superclasses are searched, so non-public ones are found.
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }
}
