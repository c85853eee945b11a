/*
 * Central registry and entry point that turns object graphs into JSON objects and back. A class is
 * looked up, walking its superclass chain, in identity-keyed maps of value converters for scalars,
 * field serializers for values inside an enclosing object, and object serializers for whole
 * objects. toJsonObject attaches the "@b", "@v" and "@c" metadata keys and hands the body to an
 * object serializer; fromJsonObject checks the same keys, settles the class, compares versions and
 * hands the body to that class's object serializer. Field and array serializers call back into
 * this class for nested values, converters, class names and class resolution. The sharedInstances
 * cache lives across fromJsonObject calls until clearSharedInstances.
 */
package org.fenrenex.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.fenrenex.annotation.Marker;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.json.builtin.BooleanConverter;
import org.fenrenex.json.builtin.ByteConverter;
import org.fenrenex.json.builtin.CardConverter;
import org.fenrenex.json.builtin.DateConverter;
import org.fenrenex.json.builtin.DoubleConverter;
import org.fenrenex.json.builtin.EnumConverter;
import org.fenrenex.json.builtin.EnumFieldSerializer;
import org.fenrenex.json.builtin.EnumSetFieldSerializer;
import org.fenrenex.json.builtin.FloatConverter;
import org.fenrenex.json.builtin.IntegerConverter;
import org.fenrenex.json.converter.LongConverter;
import org.fenrenex.json.builtin.ShortConverter;
import org.fenrenex.json.builtin.StringConverter;
import org.fenrenex.json.jsonorg.JSONException;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.json.jsonorg.JSONTokener;
import org.fenrenex.util.ByteEncoder;
import org.fenrenex.util.IoUtil;
import org.fenrenex.util.VersionReader;
import org.fenrenex.util.predicate.Predicate;

public class JsonSerializer {

	private boolean useIdentityCache;

	/**
	 * Prefix stripped from class names by typeName and put back by resolveClass for names starting
	 * with "."; null turns off the stripping.
	 */
	private final String packagePrefix;

	/**
	 * Explicit class names, and below package names, accepted by isAllowedClass in strict modes;
	 * filled by allowClass and allowPackage.
	 */
	private final Set<String> classNames;

	private final Set<String> packageNames;

	private boolean strictDeserialization;

	private boolean strictSerialization;

	/**
	 * These maps are keyed by Class identity, which suffices because each Class object is unique
	 * within its loader; lookups walk superclasses, never interfaces.
	 */
	private final Map<Class<?>, ObjectSerializer> objectSerializers;

	private final Map<Class<?>, FieldSerializer> fieldSerializers;

	private final Map<Class<?>, ValueConverter> converters;

	private final FieldSerializer arraySerializer;

	private final ObjectSerializer arrayObjectSerializer;

	/**
	 * Keyed and valued by the same instance and compared with equals/hashCode, so a later equal
	 * object can be swapped for the first one.
	 */
	private final Map<Object, Object> sharedInstances;

	private final Map<Class<?>, Object> defaultValues;

	private final ValueConverter enumConverter;

	public static String emptyListJson = "{\"@c\":\"java.util.ArrayList\",\"list\":[]}";

	public JsonSerializer() {
		this(null);
	}

	public JsonSerializer(String packagePrefix) {
		this.packagePrefix = packagePrefix;
		classNames = new HashSet<String>();
		packageNames = new HashSet<String>();
		objectSerializers = new IdentityHashMap<Class<?>, ObjectSerializer>();
		fieldSerializers = new IdentityHashMap<Class<?>, FieldSerializer>();
		converters = new IdentityHashMap<Class<?>, ValueConverter>();
		// Arrays bypass the maps: getFieldSerializer and getObjectSerializer return these two for
		// any array class.
		arraySerializer = new ArraySerializer(this);
		arrayObjectSerializer = new NamedObjectSerializer(arraySerializer,
				"array");
		sharedInstances = new HashMap<Object, Object>();
		defaultValues = new HashMap<Class<?>, Object>();
		enumConverter = new EnumConverter();

		// converters
		converters.put(String.class, new StringConverter());
		converters.put(Integer.class, new IntegerConverter());
		converters.put(Integer.TYPE, new IntegerConverter());
		converters.put(Long.class, new LongConverter());
		converters.put(Long.TYPE, new LongConverter());
		converters.put(Short.class, new ShortConverter());
		converters.put(Short.TYPE, new ShortConverter());
		converters.put(Byte.class, new ByteConverter());
		converters.put(Byte.TYPE, new ByteConverter());
		converters.put(Float.class, new FloatConverter());
		converters.put(Float.TYPE, new FloatConverter());
		converters.put(Double.class, new DoubleConverter());
		converters.put(Double.TYPE, new DoubleConverter());
		converters.put(Boolean.class, new BooleanConverter());
		converters.put(Boolean.TYPE, new BooleanConverter());
		converters.put(Card.class, new CardConverter());
		converters.put(Date.class, new DateConverter());

		// converter-based field and object serializers for each converted type

		for (Map.Entry<Class<?>, ValueConverter> entry : converters.entrySet()) {
			Class<?> clazz = entry.getKey();
			ValueConverter converter = entry.getValue();
			fieldSerializers.put(clazz, new ConvertingFieldSerializer(
					converter));
			objectSerializers.put(clazz, new ConvertingObjectSerializer(
					converter));
		}

		// built-in serializers
		ListSerializer listSerializer = new ListSerializer(this);
		CardsListSerializer cardsListSerializer = new CardsListSerializer(this);
		MapSerializer mapSerializer = new MapSerializer(this);
		EnumFieldSerializer enumSerializer = new EnumFieldSerializer(this);
		EnumSetFieldSerializer enumSetSerializer = new EnumSetFieldSerializer();

		// The Object entry ends every superclass walk, so a class with no closer entry is handled
		// as a nested object here and by ReflectiveObjectSerializer below.
		fieldSerializers.put(Object.class, new ObjectFieldSerializer(this));
		fieldSerializers.put(List.class, listSerializer);
		fieldSerializers.put(ArrayList.class, listSerializer);
		fieldSerializers.put(LinkedList.class, listSerializer);
		fieldSerializers.put(Map.class, mapSerializer);
		fieldSerializers.put(TreeMap.class, mapSerializer);
		fieldSerializers.put(HashMap.class, mapSerializer);
		fieldSerializers.put(Enum.class, enumSerializer);
		fieldSerializers.put(Cards.class, cardsListSerializer);
		fieldSerializers.put(EnumSet.class, enumSetSerializer);

		// Each list and map type shares one named serializer, registered under the interface and
		// the common concrete classes because lookup ignores interfaces; e.g. a LinkedList
		// subclass finds LinkedList, while a List implementation extending none of these falls to
		// Object.
		NamedObjectSerializer listOS = new NamedObjectSerializer(listSerializer, "list");
		NamedObjectSerializer mapOS = new NamedObjectSerializer(mapSerializer, "map");
		
		objectSerializers.put(Object.class, new ReflectiveObjectSerializer(this));
		objectSerializers.put(List.class, listOS);
		objectSerializers.put(ArrayList.class, listOS);
		objectSerializers.put(LinkedList.class, listOS);
		objectSerializers.put(Map.class, mapOS);
		objectSerializers.put(TreeMap.class, mapOS);
		objectSerializers.put(HashMap.class, mapOS);
		objectSerializers.put(Enum.class, new NamedObjectSerializer(enumSerializer, "enum"));
		objectSerializers.put(Cards.class, new NamedObjectSerializer(cardsListSerializer, "cards"));
		objectSerializers.put(EnumSet.class, new NamedObjectSerializer(enumSetSerializer, "enumset"));


		defaultValues.put(Boolean.TYPE, Boolean.FALSE);
	}

	public void setUseIdentityCache(boolean useIdentityCache) {
		this.useIdentityCache = useIdentityCache;
	}

	/**
	 * Needed between independent reads when the identity cache is on, otherwise instances from
	 * earlier documents are handed back again.
	 */
	public void clearSharedInstances() {
		sharedInstances.clear();
	}

	public void allowClass(Class<?> cls) {
		classNames.add(cls.getName());
	}

	public void allowPackage(Package pkg) {
		packageNames.add(pkg.getName());
	}

	public void write(Object object, Writer writer) throws IOException {
		write(object, writer, null);
	}

	public void write(Object object, Writer writer,
			Class<?> objectSubClassMarker) throws IOException {
		try {
			if (object == null) {
				writer.write("null");
			} else {
				JSONObject result = toJsonObject(object, objectSubClassMarker);
				result.write(writer);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// The JSONException reaches the caller as an IOException carrying only its message.
			throw (IOException) new IOException("Exception generating JSON: "
					+ e.getMessage());
		}
	}

	public String toJson(Object object) throws IOException {
		Writer writer = new StringWriter();
		write(object, writer);
		return writer.toString();
	}

	ObjectSerializer getObjectSerializer(Class<?> currentClass)
			throws JSONException {
		if (currentClass.isArray()) {
			return arrayObjectSerializer;
		} else {
			Class<?> clazz = currentClass;
			do {
				ObjectSerializer result = objectSerializers.get(clazz);
				if (result != null) {
					return result;
				}
				clazz = clazz.getSuperclass();
			} while (clazz != null);
		}
		throw new JSONException("Cannot find object serializer for "
				+ currentClass);

	}

	FieldSerializer getFieldSerializer(Class<?> currentClass)
			throws JSONException {
		if (currentClass.isArray()) {
			return arraySerializer;
		} else {
			Class<?> clazz = currentClass;
			do {
				FieldSerializer result = fieldSerializers.get(clazz);
				if (result != null) {
					return result;
				}
				clazz = clazz.getSuperclass();
			} while (clazz != null);
			// Interfaces have no superclass, so an unregistered interface field type such as Set
			// ends here and is handled as a nested object.
			FieldSerializer result = fieldSerializers.get(Object.class);
			if (result != null)
				return result;
		}
		throw new JSONException("Cannot find field serializer for "
				+ currentClass);

	}

	ValueConverter getConverter(Class<?> valueClass) {
		// Enum classes are checked first because no enum class is a key in converters; all enums
		// share one converter.
		if (Enum.class.isAssignableFrom(valueClass)) {
			return enumConverter;
		}
		return converters.get(valueClass);
	}

	/**
	 * Example: with prefix "org.fenrenex", org.fenrenex.card.Card becomes ".card.Card", which
	 * resolveClass turns back into the full name. Names outside the prefix stay whole and, under
	 * strict serialization, must pass isAllowedClass; with no prefix no check is made.
	 */
	public String typeName(Class<?> elementClass) throws SerializeOutsidePackageException {
		String result = elementClass.getName();
		if (packagePrefix != null) {
			if (result.startsWith(packagePrefix)) {
				result = result.substring(packagePrefix.length());
			} else if (strictSerialization && !isAllowedClass(result)) {
				throw new SerializeOutsidePackageException("Cannot serialize outside package: " + result);
			}
		}
		return result;
	}

	/**
	 * A name passes when it is listed itself or when its package part, everything before the last
	 * '.', was allowed.
	 */
	private boolean isAllowedClass(String name) {
		boolean result = true;
		if (!classNames.contains(name)) {
			String packageName = name.substring(0, name.lastIndexOf('.'));
			if (!packageNames.contains(packageName)) {
				result = false;
			}
		}
		return result;
	}

	public JSONObject toJsonObject(Object object, Class<?> objectSubClassMarker)
			throws JSONException {
		Class<?> currentClass = object.getClass();
		JSONObject result = new JSONObject();
		// Binary-serializable classes skip the serializer lookup: the result holds only "@b",
		// built from IoUtil.serialize bytes passed through ByteEncoder.encode, and fromJsonObject
		// tests for "@b" first.
		if (currentClass.isAnnotationPresent(BinarySerializable.class)) {
			try {
				result.a("@b", ByteEncoder.encode(IoUtil.serialize(
						object, true)));
			} catch (IOException e) {
				throw new JSONException(e);
			}
		} else {
			long version = VersionReader.getVersion(currentClass);
			// A version of 0 is left out; fromJsonObject treats a missing "@v" as 0, so
			// unversioned classes still match.
			if (version != 0) {
				result.a("@v", String.valueOf(version));
			}
			if (currentClass != objectSubClassMarker) {
				result.a("@c", typeName(currentClass));
			}
			getObjectSerializer(currentClass).write(object, result);
		}
		return result;
	}

	boolean matchesPrimitive(Class<?> valueClass, Class<?> componentClass) {
		// True when the classes are identical or componentClass is primitive and valueClass is its
		// wrapper; e.g. Integer against int is true, Integer against long is false, so
		// ArraySerializer then writes the element as an object.
		boolean result = (valueClass == componentClass);
		if (!result && componentClass.isPrimitive()) {
			result = (valueClass == Integer.class && componentClass == int.class)
					|| (valueClass == Short.class && componentClass == short.class)
					|| (valueClass == Long.class && componentClass == long.class)
					|| (valueClass == Boolean.class && componentClass == boolean.class)
					|| (valueClass == Character.class && componentClass == char.class)
					|| (valueClass == Byte.class && componentClass == byte.class)
					|| (valueClass == Float.class && componentClass == float.class)
					|| (valueClass == Double.class && componentClass == double.class);
		}
		return result;
	}

	public Object fromJson(Reader reader) throws IOException {
		Object result = null;
		Object value = null;
		try {
			JSONTokener tokener = new JSONTokener(reader);
			value = tokener.e();
			// A top-level null yields null; any other value is cast to JSONObject and read with no
			// fallback class, so it needs "@c" or "@b", and a non-object top level ends in the
			// ClassCastException branch below.
			if (value != JSONObject.NULL) {
				result = fromJsonObject((JSONObject) value, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw (IOException) new IOException("Exception parsing JSON: "
					+ e.getMessage());
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw (IOException) new IOException("Not a JSONObject: " + value);
		}
		return result;
	}

	public Object fromJson(String json) throws IOException {
		return fromJson(new StringReader(json));
	}

	public Object fromJsonObject(JSONObject jsonObject, Class<?> parentClass)
			throws JSONException {
		Object result = null;
		Class<?> clazz = null;
		if (jsonObject.e("@b")) {
			String base64 = jsonObject.d("@b");
			try {
				result = IoUtil.deserialize(ByteEncoder
						.decode(base64), true, strictDeserialization ? new Predicate<String>() {
							public boolean test(String className) {
								return (packagePrefix != null && className.startsWith(packagePrefix))
										|| isAllowedClass(className);
							}
						} : null);
			} catch (IOException e) {
				throw new JSONException(e);
			}
		} else {
			// The class comes from "@c" first and from parentClass only when "@c" is absent,
			// matching toJsonObject leaving "@c" out for the marker class.
			if (jsonObject.e("@c")) {
				String className = jsonObject.d("@c");
				try {
					clazz = resolveClass(className);
				} catch (ClassNotFoundException e) {
					throw new JSONException(e);
				}
			} else if (parentClass == null) {
				throw new JSONException(
						"No type indication and no type in JSON representation");
			} else {
				clazz = parentClass;
			}
			long fileVersion = 0;
			long classVersion = org.fenrenex.util.VersionReader.getVersion(clazz);
			if (jsonObject.e("@v")) {
				fileVersion = Long.parseLong(jsonObject.d("@v"));
			}
			// versionsCompatible returns false, so any difference fails the read; e.g. "@v" 2
			// against a class at version 3 throws.
			if (fileVersion != classVersion
					&& !versionsCompatible(jsonObject, fileVersion, classVersion)) {
				throw new JSONException("Cannot convert " + clazz.getName()
						+ " from version " + fileVersion + " to " + classVersion);
			}
			result = getObjectSerializer(clazz).read(jsonObject, clazz);
			// Deduplication runs after the object and its children are fully read; an equal
			// earlier instance is returned instead of the new one, which otherwise is kept for
			// later lookups.
			if (useIdentityCache && (clazz.getAnnotation(Marker.class) != null)) {
				// do a lookup by equals (might use hashCode)
				Object other = sharedInstances.get(result);
				if (other != null) {
					// instance already in cache
					return other;
				}
				// remember this instance
				sharedInstances.put(result, result);
			}
		}
		return result;
	}

	private boolean versionsCompatible(JSONObject json, long fileVersion,
			long classVersion) {
		return false;
	}

	Class<?> resolveClass(String className) throws ClassNotFoundException {

		Class<?> result;
		// Primitive names are mapped by hand because Class.forName cannot load them;
		// ArraySerializer writes such names as component class markers for primitive arrays.
		if (className.equals("int")) {
			result = Integer.TYPE;
		} else if (className.equals("byte")) {
			result = Byte.TYPE;
		} else if (className.equals("short")) {
			result = Short.TYPE;
		} else if (className.equals("long")) {
			result = Long.TYPE;
		} else if (className.equals("char")) {
			result = Character.TYPE;
		} else if (className.equals("float")) {
			result = Float.TYPE;
		} else if (className.equals("double")) {
			result = Double.TYPE;
		} else if (className.equals("boolean")) {
			result = Boolean.TYPE;
		} else if (className.equals("void")) {
			result = Void.TYPE;
		} else {
			// A leading "." marks a name shortened by typeName, so the prefix is restored and the
			// strict check skipped; any other name must pass isAllowedClass when strict, failing
			// with an unchecked RuntimeException rather than ClassNotFoundException.
			if (className.startsWith(".")) {
				className = packagePrefix + className;
			} else if (strictDeserialization && !isAllowedClass(className)) {
				throw new RuntimeException("Cannot deserialize outside package: " + className);
			}
			Class<?> conversionClass = Class.forName(className);
			result = conversionClass;
		}
		return result;
	}

	/**
	 * Both strict modes start false, so every class passes until they are enabled.
	 */
	public void setStrictSerialization(boolean strict) {
		this.strictSerialization  = strict;		
	}
	
	public void setStrictDeserialization(boolean strict) {
		this.strictDeserialization  = strict;		
	}



}
