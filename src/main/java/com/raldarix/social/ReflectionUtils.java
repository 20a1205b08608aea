/*
 * Static reflection helpers that look up a class by name, read or write static fields, and call
 * declared methods. Fields are made accessible before use; methods are not. Every helper catches
 * exceptions, prints the stack trace and returns null or does nothing, so a null result can mean
 * either a failure or a real null value.
 */
package com.raldarix.social;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * Returns null when the class is not found; the name-based helpers below then fail inside
     * their try and return null.
     */
    public static Class<?> getClass(String classname) {
        Class<?> class1 = null;
        try {
            class1 = Class.forName(classname);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return class1;
    }

    public static Object getStaticObject(Class<?> class1, String fieldName) {
        Object ret = null;
        try {
            // getDeclaredField finds only fields declared on this exact class, not inherited ones.
            // field.get(null) works only for static fields.
            Field field = class1.getDeclaredField(fieldName);
            field.setAccessible(true);
            ret = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Object getStaticObject(String className, String fieldName) {
        Object ret = null;
        Class<?> c;
        try {
            c = getClass(className);
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            ret = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    public static Object processMethod(String className, String methodName) {
        Class<?> c = getClass(className);
        Object ret = null;
        try {
            // Looks up declared no-argument methods only. Passing the Class as the receiver works
            // for static methods because invoke ignores the receiver there; an instance method
            // throws and null is returned.
            Method method = c.getDeclaredMethod(methodName, new Class[]{});
            ret = method.invoke(c, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * type must match the declared parameter types exactly, for example new Class[]{String.class,
     * int.class}; invoke unboxes wrapper values in parameter for primitive parameters.
     */
    public static Object processMethod(String className, String methodName, Class[] type, Object[] parameter) {
        Class<?> c = getClass(className);
        Object ret = null;

        try {
            Method method = c.getDeclaredMethod(methodName, type);
            ret = method.invoke(c, parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Searches only obj's runtime class, so a method declared in a superclass is not found.
     * Because the method is not made accessible, a private one also ends in null.
     */
    public static Object processMethod(Object obj, String methodName, Class[] type, Object[] parameter) {
        if (obj == null) {
            return null;
        }
        Class<?> c = obj.getClass();
        Object ret = null;

        try {
            Method method = c.getDeclaredMethod(methodName, type);
            ret = method.invoke(obj, parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * No-argument form of the overload above.
     */
    public static Object processMethod(Object obj, String methodName) {
        Class<?> c = obj.getClass();
        Object ret = null;
        try {
            Method method = c.getDeclaredMethod(methodName, new Class[]{});
            ret = method.invoke(obj, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void setStaticValue(String className, String fieldName, Object value) {

        Class<?> c = getClass(className);
        Field field;
        try {
            field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            // For a static field, set ignores the receiver, so passing the Class works. An
            // instance field throws, and the exception is only logged.
            field.set(c, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStaticValue(Class c, String fieldName, Object value) {

        Field field;
        try {
            field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(c, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
