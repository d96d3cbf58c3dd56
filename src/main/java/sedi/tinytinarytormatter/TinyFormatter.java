package sedi.tinytinarytormatter;

import org.joda.time.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Self-describing binary serializer, big-endian, text in UTF-8. Every value is a one-byte tag and
 * its payload:
 * 0 null; 1 boolean (1 byte); 2 byte; 3 short; 4 char; 5 int; 6 long; 7 float; 8 double;
 * 9 string or enum (by name): int length + UTF-8; 10 byte[]: int length + bytes;
 * 11 joda DateTime: long milliseconds; 12 other array: int count + items;
 * 13 object: int field count + (int length + UTF-8 field name, value) per field.
 * An object's fields are all its instance fields and those of its superclasses, private ones
 * included, except static, transient and synthetic ones and those marked
 * IgnoreSerializationAttribute. The tag is taken from the runtime type, so a field declared Object
 * reads back as the exact boxed value, String, byte[] or DateTime it held, an enum as its name,
 * an array as BinaryArray and an object as BinaryObject, until Deserialize is given the class.
 * Failures are unchecked exceptions.
 */
public class TinyFormatter {
    private static final byte NULL = 0, BOOLEAN = 1, BYTE = 2, SHORT = 3, CHAR = 4, INT = 5, LONG = 6,
            FLOAT = 7, DOUBLE = 8, STRING = 9, BYTES = 10, DATE_TIME = 11, ARRAY = 12, OBJECT = 13;

    private static final Map<Class<?>, Field[]> s_fields = new ConcurrentHashMap<Class<?>, Field[]>();

    public static byte[] Serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(bytes);
            Write(writer, value);
            writer.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // not thrown by a ByteArrayOutputStream
            throw new IllegalStateException(e);
        }
    }

    public static Object Deserialize(byte[] data, Class<?> type) {
        return Convert(Read(ByteBuffer.wrap(data)), type);
    }

    public static Object Deserialize(BinaryArray array, Class<?> type) {
        return Convert(array, type);
    }

    public static Object Deserialize(BinaryObject object, Class<?> type) {
        return Convert(object, type);
    }

    /**
     * The constant whose name is the given one, else one whose name differs only in case, else one
     * whose toString() is it; null if none matches or type is not an enum.
     */
    public static Object GetEnumByName(Class<?> type, String name) {
        Object[] constants = type.getEnumConstants();
        if (constants == null || name == null)
            return null;
        for (Object c : constants)
            if (((Enum<?>) c).name().equals(name))
                return c;
        for (Object c : constants)
            if (((Enum<?>) c).name().equalsIgnoreCase(name))
                return c;
        for (Object c : constants)
            if (c.toString().equals(name))
                return c;
        return null;
    }

    private static void Write(DataOutputStream w, Object value) throws IOException {
        if (value == null) {
            w.writeByte(NULL);
        } else if (value instanceof Boolean) {
            w.writeByte(BOOLEAN);
            w.writeBoolean((Boolean) value);
        } else if (value instanceof Byte) {
            w.writeByte(BYTE);
            w.writeByte((Byte) value);
        } else if (value instanceof Short) {
            w.writeByte(SHORT);
            w.writeShort((Short) value);
        } else if (value instanceof Character) {
            w.writeByte(CHAR);
            w.writeChar((Character) value);
        } else if (value instanceof Integer) {
            w.writeByte(INT);
            w.writeInt((Integer) value);
        } else if (value instanceof Long) {
            w.writeByte(LONG);
            w.writeLong((Long) value);
        } else if (value instanceof Float) {
            w.writeByte(FLOAT);
            w.writeFloat((Float) value);
        } else if (value instanceof Double) {
            w.writeByte(DOUBLE);
            w.writeDouble((Double) value);
        } else if (value instanceof String || value instanceof Enum) {
            w.writeByte(STRING);
            WriteString(w, value instanceof Enum ? ((Enum<?>) value).name() : (String) value);
        } else if (value instanceof byte[]) {
            w.writeByte(BYTES);
            w.writeInt(((byte[]) value).length);
            w.write((byte[]) value);
        } else if (value instanceof DateTime) {
            w.writeByte(DATE_TIME);
            w.writeLong(((DateTime) value).getMillis());
        } else if (value.getClass().isArray()) {
            int count = Array.getLength(value);
            w.writeByte(ARRAY);
            w.writeInt(count);
            for (int i = 0; i < count; i++)
                Write(w, Array.get(value, i));
        } else {
            Field[] fields = GetFields(value.getClass());
            w.writeByte(OBJECT);
            w.writeInt(fields.length);
            for (Field f : fields) {
                WriteString(w, f.getName());
                try {
                    Write(w, f.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static void WriteString(DataOutputStream w, String s) throws IOException {
        byte[] bytes = s.getBytes(BinaryConverter.UTF8);
        w.writeInt(bytes.length);
        w.write(bytes);
    }

    private static Object Read(ByteBuffer r) {
        byte tag = r.get();
        switch (tag) {
            case NULL:
                return null;
            case BOOLEAN:
                return r.get() != 0;
            case BYTE:
                return r.get();
            case SHORT:
                return r.getShort();
            case CHAR:
                return r.getChar();
            case INT:
                return r.getInt();
            case LONG:
                return r.getLong();
            case FLOAT:
                return r.getFloat();
            case DOUBLE:
                return r.getDouble();
            case STRING:
                return ReadString(r);
            case BYTES:
                byte[] bytes = new byte[r.getInt()];
                r.get(bytes);
                return bytes;
            case DATE_TIME:
                return new DateTime(r.getLong());
            case ARRAY:
                Object[] items = new Object[r.getInt()];
                for (int i = 0; i < items.length; i++)
                    items[i] = Read(r);
                return new BinaryArray(items);
            case OBJECT:
                BinaryObject object = new BinaryObject();
                int count = r.getInt();
                for (int i = 0; i < count; i++) {
                    String name = ReadString(r);
                    object.Fields.put(name, Read(r));
                }
                return object;
            default:
                throw new IllegalArgumentException("Unknown value tag " + tag);
        }
    }

    private static String ReadString(ByteBuffer r) {
        byte[] bytes = new byte[r.getInt()];
        r.get(bytes);
        return new String(bytes, BinaryConverter.UTF8);
    }

    /**
     * Turns a value as read (boxed value, String, byte[], DateTime, BinaryArray, BinaryObject) into
     * the given type. For Object the value stays as read.
     */
    private static Object Convert(Object raw, Class<?> type) {
        if (raw == null || type == Object.class)
            return raw;
        if (raw instanceof BinaryObject)
            return ToObject((BinaryObject) raw, type);
        if (raw instanceof BinaryArray) {
            if (!type.isArray())
                throw new IllegalArgumentException("An array can't be read as " + type.getName());
            Object[] items = ((BinaryArray) raw).Items;
            Class<?> component = type.getComponentType();
            Object array = Array.newInstance(component, items.length);
            for (int i = 0; i < items.length; i++) {
                Object item = Convert(items[i], component);
                if (item != null || !component.isPrimitive())
                    Array.set(array, i, item);
            }
            return array;
        }
        if (type.isEnum() && raw instanceof String)
            return GetEnumByName(type, (String) raw);
        if (raw instanceof Number) {
            Number n = (Number) raw;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
        }
        if ((type == boolean.class && raw instanceof Boolean) || (type == char.class && raw instanceof Character)
                || type.isInstance(raw))
            return raw;
        throw new IllegalArgumentException(raw.getClass().getName() + " can't be read as " + type.getName());
    }

    private static Object ToObject(BinaryObject raw, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object result = constructor.newInstance();
            for (Field f : GetFields(type)) {
                if (!raw.Fields.containsKey(f.getName()))
                    continue;
                Object value = Convert(raw.Fields.get(f.getName()), f.getType());
                if (value != null || !f.getType().isPrimitive())
                    f.set(result, value);
            }
            return result;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Can't create " + type.getName(), e);
        }
    }

    private static Field[] GetFields(Class<?> type) {
        Field[] fields = s_fields.get(type);
        if (fields == null) {
            String name = type.getName();
            if (type.isInterface() || type.isAnonymousClass() || name.startsWith("java.") || name.startsWith("android."))
                throw new IllegalArgumentException("TinyFormatter can't serialize " + name);
            List<Field> list = new ArrayList<Field>();
            AddFields(type, list);
            fields = list.toArray(new Field[list.size()]);
            s_fields.put(type, fields);
        }
        return fields;
    }

    private static void AddFields(Class<?> type, List<Field> list) {
        if (type == null || type == Object.class)
            return;
        AddFields(type.getSuperclass(), list);
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                    || f.isAnnotationPresent(IgnoreSerializationAttribute.class))
                continue;
            f.setAccessible(true);
            list.add(f);
        }
    }
}
