/*
 * Holds reflection metadata for one class: the class, its zero-argument constructor, and an
 * ordered list of JavaBeanField entries in which no two share a name. parseBeanInfo builds a
 * filled instance by finding the constructor first and then collecting annotated public fields
 * from the class upward through its superclasses. The factory then uses the stored constructor and
 * field list to create and fill objects. getFieldList returns the backing list itself, so any
 * change a caller makes to it changes the bean.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * javaBean Object, stored the field from java bean.
 * The method cannot stored.
 */
public class JavaBean {

	private final Class<?> clazz;

	private final List<JavaBeanField> fieldList = new ArrayList<JavaBeanField>();

	/**
	 * Set by parseBeanInfo after setAccessible(true), so a non-public zero-argument constructor
	 * can still be invoked; null until then.
	 */
	private Constructor<?> defaultConstructor;

	public JavaBean(Class<?> clazz) {
		super();
		this.clazz = clazz;
	}

	public Constructor<?> getDefaultConstructor() {
		return defaultConstructor;
	}

	public void setDefaultConstructor(Constructor<?> defaultConstructor) {
		this.defaultConstructor = defaultConstructor;
	}

	public Class<?> getClazz() {
		return this.clazz;
	}

	/**
	 * Uses Class.newInstance rather than the stored constructor; instantiation or access failures
	 * are swallowed and the result is null.
	 */
	public Object createNewInstance() {
		Object obj = null;
		try {
			obj = clazz.newInstance();
		} catch (InstantiationException e) {

		} catch (IllegalAccessException e) {

		}

		return obj;
	}

	public String getClassSimpleName() {
		return this.clazz.getSimpleName();
	}

	public String getClassName() {
		return this.clazz.getName();
	}

	public List<JavaBeanField> getFieldList() {
		return this.fieldList;
	}

	/**
	 * Linear scan by getName that returns the first match, or null when nothing matches or the
	 * list is empty.
	 */
	public JavaBeanField getField(String name) {
		Iterator<JavaBeanField> it = fieldList.iterator();
		while (it.hasNext()) {
			JavaBeanField javaBeanField = it.next();
			if (javaBeanField.getName().equals(name)) {
				return javaBeanField;
			}
		}
		return null;
	}


	/**
	 * A field whose name matches one already stored is rejected with false and the list is left
	 * unchanged, so the first field added under a name wins.
	 */
	public boolean add(JavaBeanField f) {
		boolean result = false;
		Iterator<JavaBeanField> it = fieldList.iterator();
		while (it.hasNext()) {
			JavaBeanField javaBeanField = it.next();
			if (javaBeanField.getName().equals(f.getName())) {
				return false;
			}
		}
		fieldList.add(f);
		result = true;

		return result;
	}



	/**
	 * Builds the field list for clazz and its superclasses. Only public non-static fields whose
	 * JsonName value or JsonKey key is non-empty are kept; all other fields are skipped. Throws JSONException
	 * when clazz is abstract or has no zero-parameter constructor.
	 */
	public static JavaBean parseBeanInfo(Class<?> clazz) {
		JavaBean objBean = new JavaBean(clazz);
		Class<?> cls = clazz;
		Constructor<?> defaultConstructor = getDefaultConstructor(clazz);
		if (defaultConstructor == null) {
			throw new JSONException("default constructor not found. " + clazz);
		}
		// Lets the factory's later newInstance call reach private or package-private no-arg
		// constructors.
		defaultConstructor.setAccessible(true);
		objBean.setDefaultConstructor(defaultConstructor);

		while (cls != null) {
			// getFields already includes inherited public fields, so each superclass pass meets
			// fields seen before; the name check below keeps them from being added twice.
			Field field_[] = cls.getFields();
			Field afield[] = field_;
			for (int i = 0; i < afield.length; i++) {
				Field field = afield[i];
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				boolean isAdded = false;
				Iterator<JavaBeanField> it = objBean.getFieldList().iterator();
				while (it.hasNext()) {
					JavaBeanField javaBeanField = it.next();
					if (javaBeanField.getName().equals(field.getName())) {
						isAdded = true;
					}
				}
				if (!isAdded) {
					String fieldName = field.getName();
					String fieldJsonPropertyName = fieldName;
					JsonName annotation_json = field.getAnnotation(JsonName.class);
					JsonKey annotation_key = field.getAnnotation(JsonKey.class);
					// JsonName takes precedence over JsonKey; e.g. a field with JsonName value
					// "id" and JsonKey key "uid" is mapped to "id".
					if (annotation_json != null
							&& annotation_json.value().length() != 0) {
						fieldJsonPropertyName = annotation_json.value();
					} else if (annotation_key != null && annotation_key.key().length() != 0) {
						fieldJsonPropertyName = annotation_key.key();
					} else {
						continue;
					}

					objBean.add(new JavaBeanField(fieldJsonPropertyName, field,cls, clazz));
				}
			}

			cls = cls.getSuperclass();
		}

		return objBean;
	}


	/**
	 * Looks only at fields declared directly on clazz, public or not; any lookup failure yields
	 * null.
	 */
	public static Field getField(Class<?> clazz, String fieldName) {
		Field field = null;
		try {
			field = clazz.getDeclaredField(fieldName);

		} catch (Exception e) {

		}
		return field;
	}


	/**
	 * Returns null for abstract classes and for classes with no declared no-arg constructor;
	 * otherwise the first zero-parameter declared constructor, whatever its visibility.
	 */
	public static Constructor<?> getDefaultConstructor(Class<?> clazz) {
		Constructor<?> constructor = null;
		if (!Modifier.isAbstract(clazz.getModifiers())) {
			constructor = null;
			for (Constructor<?> c : clazz.getDeclaredConstructors()) {
				if (c.getParameterTypes().length == 0) {
					constructor = c;
					break;
				}
			}
		}
		return constructor;
	}
}
