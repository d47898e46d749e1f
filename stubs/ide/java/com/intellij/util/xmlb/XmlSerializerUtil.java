// IDE stand-in: plain replacement of the IntelliJ Platform's XmlSerializerUtil, only the members this plug-in calls.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class XmlSerializerUtil {
    private XmlSerializerUtil() {}

    // Copies the public fields and the get/set bean properties (but not the @Transient ones) of from into to.
    public static <T> void copyBean(T from, T to) {
        try {
            for (Field field : from.getClass().getFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isAnnotationPresent(Transient.class)) {
                    field.set(to, field.get(from));
                }
            }
            for (Method getter : from.getClass().getMethods()) {
                String name = getter.getName();
                String property;
                if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                if (getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers()) || getter.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                Method setter;
                try {
                    setter = from.getClass().getMethod("set" + property, getter.getReturnType());
                } catch (NoSuchMethodException e) {
                    continue;
                }
                setter.invoke(to, getter.invoke(from));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
