/*
 * Walks a class's interface and superclass hierarchy to find the generic form under which it
 * extends or implements a given raw type. It then reads that type's first argument, using a
 * wildcard's upper bound where the argument is a wildcard. getGenericSupertype recurses one level
 * at a time, passing the generic type found at each step as the new context.
 */
package com.quasavio.ee.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public class Reflect {
    /**
     * Returns context when rawType is already the target and the matching generic interface or
     * superclass when one is found. It returns toResolve itself when no path reaches it.
     */
    public static Type getGenericSupertype(Type context, Class<?> rawType, Class<?> toResolve) {

        if (toResolve == rawType) {
            return context;
        }

        // Search through interfaces only when resolving an interface.
        if (toResolve.isInterface()) {
            Class<?>[] interfaces = rawType.getInterfaces();
            for (int i = 0, length = interfaces.length; i < length; i++) {
                if (interfaces[i] == toResolve) {
                    return rawType.getGenericInterfaces()[i];
                } else if (toResolve.isAssignableFrom(interfaces[i])) {
                    // Recurse into a superinterface that itself extends toResolve.
                    return getGenericSupertype(rawType.getGenericInterfaces()[i], interfaces[i], toResolve);
                }
            }
        }

        // Check our supertypes.
        if (!rawType.isInterface()) {
            while (rawType != Object.class) {
                Class<?> rawSupertype = rawType.getSuperclass();
                if (rawSupertype == toResolve) {
                    return rawType.getGenericSuperclass();
                } else if (toResolve.isAssignableFrom(rawSupertype)) {
                    return getGenericSupertype(rawType.getGenericSuperclass(), rawSupertype, toResolve);
                }
                rawType = rawSupertype;
            }
        }

        // We can't resolve this further.
        return toResolve;
    }

    public static Type getParameterUpperBound(int index, ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException(
                    "Index " + index + " not in range [0," + types.length + ") for " + type);
        }
        Type paramType = types[index];
        if (paramType instanceof WildcardType) {
            // For a wildcard such as ? extends Number this yields Number, and an unbounded ?
            // yields Object.
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }

    public static Type getParameterUpperBoundForGenericSupertype(Class<?> contextType, Class<?> supertypeRawType) {
        // With a null context, a contextType equal to supertypeRawType resolves to null, which the
        // check below turns into a null result.
        Type superType = getGenericSupertype(null, contextType, supertypeRawType);
        if (superType == null) {
            return null;
        }

        return getParameterUpperBound(0, (ParameterizedType) superType);
    }
}
