/*
 * Turns org.json objects into instances of annotated bean classes by reflection. parseJSON2Object
 * builds a JavaBean for the target class, creates an instance through its stored constructor, and
 * passes both to parser. parser walks the field list and fills each field by its declared type:
 * values of the set types are copied directly, List-typed fields are filled from JSON arrays, and
 * any other type is treated as a nested bean and parsed recursively. Metadata is rebuilt by
 * reflection on each call and for each nested object or array element; nothing is cached.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JsonObject and Json array low parse.
 */
public class JavaBeanFactory {

	public static String TAG = JavaBeanFactory.class.getSimpleName();
	/**
	 * Types whose JSON value is assigned as-is without recursive parsing; String is included
	 * alongside the primitives and their wrappers.
	 */
	private static final Set<Class<?>> primitiveClasses = new HashSet<Class<?>>();


	static {
		primitiveClasses.add(boolean.class);
		primitiveClasses.add(Boolean.class);

		primitiveClasses.add(char.class);
		primitiveClasses.add(Character.class);

		primitiveClasses.add(byte.class);
		primitiveClasses.add(Byte.class);

		primitiveClasses.add(short.class);
		primitiveClasses.add(Short.class);

		primitiveClasses.add(int.class);
		primitiveClasses.add(Integer.class);

		primitiveClasses.add(long.class);
		primitiveClasses.add(Long.class);

		primitiveClasses.add(float.class);
		primitiveClasses.add(Float.class);

		primitiveClasses.add(double.class);
		primitiveClasses.add(Double.class);

		primitiveClasses.add(String.class);
	}


	public static boolean isPrimitive(Class<?> clazz) {
		return primitiveClasses.contains(clazz);
	}


	/**
	 * A null object yields null; a class without a usable no-arg constructor throws JSONException
	 * from parseBeanInfo before any field is read.
	 */
	public static final <T> T parseJSON2Object(JSONObject jsonObject, Class<T> clazz) {
		if (jsonObject != null) {
			JavaBean javaBean = JavaBean.parseBeanInfo(clazz);
			Object instance = createInstance(javaBean);
			if (instance == null) {
				throw new JSONException("create the clazz bean was error. " + clazz);
			}
			parser(instance, jsonObject, javaBean);
			return (T) instance;
		} else {
			return null;
		}
	}


	/**
	 * Malformed JSON text makes the JSONObject constructor throw, which is swallowed, so the
	 * result is null rather than an exception.
	 */
	public static final <T> T parseJSON2Object(String jsonString, Class<T> clazz) {
		T t = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			t = parseJSON2Object(jsonObject, clazz);
		} catch (org.json.JSONException e) {
		}
		return t;
	}

	private static void parser(Object instance, JSONObject json, JavaBean javaBean) {
		if (instance == null) {
			return;
		}
		// Failures are caught per field, so a missing key or a mismatched value leaves that field
		// at its default and parsing moves on to the next field.
		for (JavaBeanField field : javaBean.getFieldList()) {
			Class<?> fieldClass = field.getFieldClass();

			if (isPrimitive(fieldClass)) {
				try {
					Object fieldValue = json.get(field.getName());
					field.setValue(instance, fieldValue);
				} catch (Exception e) {	e.toString();}
			} else if (fieldClass == Collection.class || fieldClass == List.class
					|| fieldClass == ArrayList.class) {
				Log.d(TAG, "if (fiel dClass == Collection.class || fieldClass == List.class" +
						"|| fieldClass == ArrayList.class) {");
				java.lang.reflect.Type type = field.getFieldType();
				ParameterizedType pt = null;
				java.lang.reflect.Type fieldArgClass = null;
				// The element type comes from the generic declaration; a raw List has no type
				// argument, and a wildcard or nested generic is not a Class, so such fields are
				// skipped entirely.
				if (type instanceof ParameterizedType) {
					pt = (ParameterizedType) type;
					fieldArgClass = pt.getActualTypeArguments()[0];
				}
				if (fieldArgClass != null && fieldArgClass instanceof Class<?>) {
					JavaBean userBean;
					Object userBeanInstance;
					Object value = null;
					try {
						JSONArray array = json.getJSONArray(field.getName());
						int size = array.length();
						// An empty or missing array leaves value null, and null is then written to
						// the field; e.g. [] for a List<String> field sets it to null, not to an
						// empty list.
						if (size > 0) {
							value = new ArrayList<Object>();
							if (isPrimitive((Class<?>)fieldArgClass)) {
								for (int i = 0; i < size; i++) {
									try {
										((List<Object>) value).add(array.get(i));
									} catch (Exception e) {
										Log.d(TAG, e.toString());
									}
								}
							}else if (fieldArgClass != Collection.class
									&& fieldArgClass != List.class
									&& fieldArgClass != ArrayList.class) {

								// Each element must be a JSON object; the first non-object element
								// throws out of the loop, and the list holding the elements parsed
								// so far is still assigned below.
								for (int i = 0; i < size; i++) {
									JSONObject obj = array.getJSONObject(i);
									// Metadata and a fresh instance are built for each element,
									// and each element is filled recursively before it is
									// appended.
									userBean = JavaBean.parseBeanInfo((Class<?>)fieldArgClass);
									userBeanInstance = createInstance(userBean);
									parser(userBeanInstance, obj, userBean);
									((List<Object>) value).add(userBeanInstance);
								}
							}
						}
					} catch (org.json.JSONException ex) {
					}
					try {
						field.setValue(instance, value);
					} catch (Exception e) {
					}
				}
			} else {
				try {
					// Any type outside the set and the list types is treated as a nested bean; a
					// missing key, a non-object value or a bean construction error leaves the
					// field unset.
					JSONObject jsonobject = json.getJSONObject(field.getName());
					JavaBean userBean = JavaBean.parseBeanInfo(fieldClass);
					Object userBeanInstance = createInstance(userBean);
					parser(userBeanInstance, jsonobject, userBean);
					field.setValue(instance, userBeanInstance);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns null when no bean or constructor is given; a constructor failure is rethrown as
	 * JSONException carrying the cause.
	 */
	private static Object createInstance(JavaBean javaBean) {
		if (javaBean == null || javaBean.getDefaultConstructor() == null) {
			return null;
		}
		Object value = null;
		try {
			Constructor<?> constructor = javaBean.getDefaultConstructor();
			if (constructor.getParameterTypes().length == 0) {
				value = constructor.newInstance();
			} else {
				value = javaBean.createNewInstance();
			}
		} catch (Exception e) {
			value = javaBean.createNewInstance();
			throw new JSONException("create instance error, class " + javaBean.toString(), e);
		}
		return value;
	}
}
