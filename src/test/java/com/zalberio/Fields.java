/*
 * Reads and writes fields by reflection with access checks lifted, so tests can reach private
 * state. Lookups use getDeclaredField, so only fields declared by that exact class are found, not
 * inherited ones.
 */
package com.zalberio;

import java.lang.reflect.Field;

/**
 * Reaches the private fields that the tests drive the program's panels through.
 */
public class Fields {

    public static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    public static void setStatic(Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
