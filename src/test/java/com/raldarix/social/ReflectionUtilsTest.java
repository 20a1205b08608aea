/*
 * Plain JUnit tests for ReflectionUtils against the nested Target class. They cover looking up
 * classes by name, reading and writing static fields by class or class name, and calling static
 * and instance methods.
 */
package com.raldarix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ReflectionUtilsTest {
    public static class Target {
        public static String name = "target";
        private static int hidden = 1;

        public static String hello() {
            return "hello";
        }

        public static int add(int a, int b) {
            return a + b;
        }

        public String greet(String who) {
            return "hi " + who;
        }
    }

    private static final String TARGET = Target.class.getName();

    @Test
    public void findsClassesAndReadsStaticFields() {
        assertSame(Target.class, ReflectionUtils.getClass(TARGET));
        // An unknown class name returns null instead of throwing.
        assertNull(ReflectionUtils.getClass("com.example.Missing"));
        assertEquals("target", ReflectionUtils.getStaticObject(Target.class, "name"));
        assertEquals("target", ReflectionUtils.getStaticObject(TARGET, "name"));
    }

    @Test
    public void callsStaticAndInstanceMethods() {
        assertEquals("hello", ReflectionUtils.processMethod(TARGET, "hello"));
        // Parameter types are passed separately from the boxed arguments, so primitive signatures
        // such as add(int, int) are matched.
        assertEquals(5, ReflectionUtils.processMethod(TARGET, "add", new Class[]{int.class, int.class}, new Object[]{2, 3}));
        assertEquals("hi Lua", ReflectionUtils.processMethod(new Target(), "greet", new Class[]{String.class}, new Object[]{"Lua"}));
        // A null target gives null rather than an exception.
        assertNull(ReflectionUtils.processMethod((Object) null, "greet", new Class[]{String.class}, new Object[]{"Lua"}));
    }

    @Test
    public void setsPrivateStaticFields() {
        // Private fields are reachable too, and the value stays in the static Target.hidden after
        // the test ends.
        ReflectionUtils.setStaticValue(Target.class, "hidden", 2);
        assertEquals(2, Target.hidden);
        ReflectionUtils.setStaticValue(TARGET, "hidden", 3);
        assertEquals(3, Target.hidden);
    }
}
