/*
 * Describes one bean field for JSON mapping: it resolves the field's generic type against the
 * concrete class and type being mapped, then writes values through reflection. The constructor
 * first asks getInheritGenericType to look up a type variable in the superclass chain. Failing
 * that, it lets getFieldType substitute the arguments of a parameterized target type, and
 * TypeUtils.toRawClass turns the result into fieldClass. Instances order by name, and setValue
 * wraps reflection failures in JSONException.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import java.lang.reflect.Field;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public class JavaBeanField implements Comparable<JavaBeanField> {

    private final String name;
    private final Field field;
    /**
     * fieldType keeps generic detail such as List<String>, while fieldClass is its raw class, such
     * as List.
     */
    private final Class<?> fieldClass;
    private final Type fieldType;
    private final Class<?> declaringClass;

    public JavaBeanField(String name, Field field, Class<?> clazz, Type type) {
        this.name = name;
        this.field = field;
        if (field != null) {
            // Lets setValue write private fields.
            field.setAccessible(true);
        }

        Class<?> cls = field.getType();
        Type genericFieldType = field.getGenericType();
        declaringClass = field.getDeclaringClass();

        // An unbounded type variable erases to Object, so only that case searches the superclass
        // chain; e.g. field T value in Base<T>, mapped for Sub extends Base<String>, resolves to
        // String and returns early.
        if (clazz != null && cls == Object.class && genericFieldType instanceof TypeVariable) {
            Type inheritType = getInheritGenericType(clazz, (TypeVariable<?>) genericFieldType);
            if (inheritType != null) {
                this.fieldClass = TypeUtils.toRawClass(inheritType);
                this.fieldType = inheritType;
                return;
            }
        }

        Type localFieldType = getFieldType(clazz, type, genericFieldType);
        // getFieldType hands back its input unchanged when nothing was substituted, so this
        // identity check decides whether the raw class must be recomputed; a result that is still
        // a type variable keeps the erased class.
        if (localFieldType != genericFieldType) {
            if (localFieldType instanceof ParameterizedType) {
                cls = TypeUtils.toRawClass(localFieldType);
            } else {
                if (localFieldType instanceof Class<?>) {
                    cls = TypeUtils.toRawClass(localFieldType);
                }
            }
        }

        this.fieldType = localFieldType;
        this.fieldClass = cls;
    }

    /**
     * 用 type 的实际类型参数替换字段泛型类型 genericFieldType 中 clazz 的类型变量
     */
    public static Type getFieldType(Class<?> clazz, Type type, Type genericFieldType) {
        // With a plain Class as type there are no actual arguments to use, so the generic field
        // type comes back unchanged.
        if (clazz != null && type != null && type instanceof ParameterizedType) {
            if (genericFieldType instanceof TypeVariable) {
                ParameterizedType parmType = (ParameterizedType) type;
                TypeVariable<?> typeVar = (TypeVariable<?>) genericFieldType;
                // Variables are matched to clazz's parameters by name and position; e.g. clazz
                // Box<T>, type Box<String>, field T gives String.
                for (int i = 0; i < clazz.getTypeParameters().length; ++i) {
                    if (clazz.getTypeParameters()[i].getName().equals(typeVar.getName())) {
                        return parmType.getActualTypeArguments()[i];
                    }
                }
            }

            // Only direct arguments are replaced: List<T> becomes List<String>, but Map<String,
            // List<T>> keeps its inner T.
            if (genericFieldType instanceof ParameterizedType) {
                ParameterizedType genericFieldParmType = (ParameterizedType) genericFieldType;
                Type[] actualTypeArguments = genericFieldParmType.getActualTypeArguments();
                boolean changed = false;
                for (int i = 0; i < actualTypeArguments.length; ++i) {
                    Type actualArgType = actualTypeArguments[i];
                    if (actualArgType instanceof TypeVariable<?>) {
                        TypeVariable<?> typeVar = (TypeVariable<?>) actualArgType;

                        if (type instanceof ParameterizedType) {
                            ParameterizedType parmType = (ParameterizedType) type;
                            for (int j = 0; j < clazz.getTypeParameters().length; ++j) {
                                if (clazz.getTypeParameters()[j].getName().equals(typeVar.getName())) {
                                    actualArgType = parmType.getActualTypeArguments()[j];
                                    actualTypeArguments[i] = actualArgType;
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                // A new type is built only when an argument changed, which keeps the constructor's
                // identity check meaningful.
                if (changed) {
                    return new ParameterizedTypeImpl(actualTypeArguments, genericFieldParmType.getOwnerType(), genericFieldParmType.getRawType());
                }
            }
        }
        return genericFieldType;
    }

    /**
     * Walks up generic superclasses until one is the parameterized form of the variable's
     * declaring class, then returns the argument at the variable's position. It returns null if
     * the chain ends first, and returns an argument that is itself a variable as is.
     */
    public static Type getInheritGenericType(Class<?> clazz, TypeVariable<?> variable) {
        GenericDeclaration gd = variable.getGenericDeclaration();
        while (true) {
            Type genericType = clazz.getGenericSuperclass();
            if (genericType == null) {
                return null;
            }
            if (genericType instanceof ParameterizedType) {
                ParameterizedType parmType = (ParameterizedType) genericType;
                if (parmType.getRawType() == gd) {
                    TypeVariable<?>[] typeVariables = gd.getTypeParameters();
                    Type[] types = parmType.getActualTypeArguments();
                    for (int i = 0; i < typeVariables.length; ++i) {
                        if (typeVariables[i] == variable) {
                            return types[i];
                        }
                    }
                    return null;
                }
            }
            // Steps to the raw superclass, e.g. Sub to Base to Object, whose null generic
            // superclass ends the search.
            clazz = TypeUtils.toRawClass(genericType);
            if (genericType == null) {
                return null;
            }
        }
    }

    public String toString() {
        return name;
    }

    public Class<?> getDeclaringClass() {
        return declaringClass;
    }

    public Class<?> getFieldClass() {
        return fieldClass;
    }

    public Type getFieldType() {
        return fieldType;
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }

    @Override
    public int compareTo(JavaBeanField other) {
        // Uses String.compareTo on names, so fields with equal names compare as equal.
        return name.compareTo(other.name);
    }

    public void setValue(Object object, Object value) {
        // A null field makes this a no-op; a wrong-typed value surfaces as JSONException naming
        // the field.
        if (field != null) {
            try {
                field.set(object, value);
            } catch (Exception e) {
                throw new JSONException("set property error, " + field.getName(), e);
            }
        }
    }
}
