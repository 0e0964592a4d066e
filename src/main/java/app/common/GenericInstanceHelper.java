/*
 * Reads a type argument from an object's generic superclass by reflection and can build a new
 * instance of it.
 */
package app.common;

import android.support.annotation.NonNull;

import common.app.base.util.log.AppLogger;

import java.lang.reflect.ParameterizedType;

public class GenericInstanceHelper {
    /**
     * Works only when the object's class directly extends a parameterized type, as in class A
     * extends B<C>. Otherwise the cast throws ClassCastException, and a typeIndex past the last
     * argument throws ArrayIndexOutOfBoundsException.
     */
    public static <T> T getGenericSuperclassType(@NonNull Object object, int typeIndex) {
        ParameterizedType type = (ParameterizedType) object.getClass().getGenericSuperclass();
        return (T) type.getActualTypeArguments()[typeIndex];
    }

    /**
     * Needs an accessible no-argument constructor. Any failure, including a type argument that is
     * not a plain Class, is logged and returns null.
     */
    public static <T> T newInstanceOfTypeArg(Object object, int typeIndex) {
        try {
            Class<T> tClass = getGenericSuperclassType(object, typeIndex);
            return tClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("自动实例化失败：" + object.getClass().getName() + e.getMessage());
        }
        return null;
    }
}
