/*
 * Copies the declared fields of an object into an instance of a direct subclass of its class.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import java.lang.reflect.Field;

public class FieldCopier {

    public static void copyFields(Object source, Object target) {
        if (target.getClass().getSuperclass() != source.getClass()) {
            return;
        }
        Field[] declaredFields = source.getClass().getDeclaredFields();
        try {
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                // Each value is cast to String, so a non-String field throws; the exception is
                // caught there, copying stops, and fields copied before it keep their values.
                field.set(target, (String) field.get(source));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
