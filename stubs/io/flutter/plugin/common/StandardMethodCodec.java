package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's StandardMethodCodec over its standard message codec: values are written
 * as a type byte and their bytes (little-endian, sizes in one, three or five bytes, 8-byte values
 * aligned; a map is read back in the order it was written), a call as its method name and
 * arguments, a reply as an envelope (0 and the value, or 1 and code, message, details and, with a
 * stack trace, that too).
 */
public final class StandardMethodCodec implements MethodCodec {
  public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

  /**
   * Type 5, which Flutter's codec uses for a BigInteger, is neither written nor read here: a
   * BigInteger value throws "Unsupported value", and a type byte of 5 reads as "Message
   * corrupted".
   */
  private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6,
      STRING = 7, BYTE_ARRAY = 8, INT_ARRAY = 9, LONG_ARRAY = 10, DOUBLE_ARRAY = 11, LIST = 12,
      MAP = 13, FLOAT_ARRAY = 14;

  @Override
  public ByteBuffer encodeMethodCall(MethodCall call) {
    Writer out = new Writer();
    out.value(call.method);
    out.value(call.arguments);
    return out.buffer();
  }

  @Override
  public MethodCall decodeMethodCall(ByteBuffer message) {
    message.order(ByteOrder.LITTLE_ENDIAN);
    Object method = readValue(message);
    Object arguments = readValue(message);
    if (method instanceof String && !message.hasRemaining()) {
      return new MethodCall((String) method, arguments);
    }
    throw new IllegalArgumentException("Method call corrupted");
  }

  @Override
  public ByteBuffer encodeSuccessEnvelope(Object result) {
    Writer out = new Writer();
    out.write(0);
    out.value(result);
    return out.buffer();
  }

  @Override
  public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
    Writer out = new Writer();
    out.write(1);
    out.value(errorCode);
    out.value(errorMessage);
    // Flutter's codec writes a Throwable detail as its stack trace, but this writes the details
    // unchanged, so a Throwable throws "Unsupported value".
    out.value(errorDetails);
    return out.buffer();
  }

  @Override
  public ByteBuffer encodeErrorEnvelopeWithStacktrace(
      String errorCode, String errorMessage, Object errorDetails, String errorStacktrace) {
    Writer out = new Writer();
    out.write(1);
    out.value(errorCode);
    out.value(errorMessage);
    out.value(errorDetails);
    out.value(errorStacktrace);
    return out.buffer();
  }

  @Override
  public Object decodeEnvelope(ByteBuffer envelope) {
    envelope.order(ByteOrder.LITTLE_ENDIAN);
    byte flag = envelope.get();
    if (flag == 0) {
      Object result = readValue(envelope);
      if (!envelope.hasRemaining()) {
        return result;
      }
    } else if (flag == 1) {
      Object code = readValue(envelope);
      Object message = readValue(envelope);
      Object details = readValue(envelope);
      if (envelope.hasRemaining()) {
        readValue(envelope); // the stack trace
      }
      if (code instanceof String && (message == null || message instanceof String)
          && !envelope.hasRemaining()) {
        throw new FlutterException((String) code, (String) message, details);
      }
    }
    throw new IllegalArgumentException("Envelope corrupted");
  }

  private static int readSize(ByteBuffer in) {
    int size = in.get() & 0xff;
    if (size < 254) {
      return size;
    }
    return size == 254 ? in.getChar() : in.getInt();
  }

  private static void align(ByteBuffer in, int alignment) {
    int mod = in.position() % alignment;
    if (mod != 0) {
      in.position(in.position() + alignment - mod);
    }
  }

  private static Object readValue(ByteBuffer in) {
    // On an exhausted buffer this throws BufferUnderflowException, whereas Flutter's codec checks
    // first and throws IllegalArgumentException.
    byte type = in.get();
    switch (type) {
      case NULL:
        return null;
      case TRUE:
        return true;
      case FALSE:
        return false;
      case INT:
        return in.getInt();
      case LONG:
        return in.getLong();
      case DOUBLE:
        align(in, 8);
        return in.getDouble();
      case STRING: {
        byte[] bytes = new byte[readSize(in)];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
      }
      case BYTE_ARRAY: {
        byte[] bytes = new byte[readSize(in)];
        in.get(bytes);
        return bytes;
      }
      case INT_ARRAY: {
        int[] ints = new int[readSize(in)];
        align(in, 4);
        in.asIntBuffer().get(ints);
        in.position(in.position() + 4 * ints.length);
        return ints;
      }
      case LONG_ARRAY: {
        long[] longs = new long[readSize(in)];
        align(in, 8);
        in.asLongBuffer().get(longs);
        in.position(in.position() + 8 * longs.length);
        return longs;
      }
      case DOUBLE_ARRAY: {
        double[] doubles = new double[readSize(in)];
        align(in, 8);
        in.asDoubleBuffer().get(doubles);
        in.position(in.position() + 8 * doubles.length);
        return doubles;
      }
      case FLOAT_ARRAY: {
        float[] floats = new float[readSize(in)];
        align(in, 4);
        in.asFloatBuffer().get(floats);
        in.position(in.position() + 4 * floats.length);
        return floats;
      }
      case LIST: {
        int size = readSize(in);
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          list.add(readValue(in));
        }
        return list;
      }
      case MAP: {
        int size = readSize(in);
        // Flutter's codec reads a map into a HashMap, whereas this one keeps the order in which
        // the entries were written.
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
          map.put(readValue(in), readValue(in));
        }
        return map;
      }
      default:
        throw new IllegalArgumentException("Message corrupted");
    }
  }

  /** Writes values into a growing buffer. */
  private static final class Writer extends ByteArrayOutputStream {
    private final ByteBuffer scratch = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

    ByteBuffer buffer() {
      ByteBuffer buffer = ByteBuffer.allocateDirect(size());
      buffer.put(buf, 0, size()).rewind();
      return buffer;
    }

    private void number(int bytes) {
      write(scratch.array(), 0, bytes);
      scratch.clear();
    }

    private void align(int alignment) {
      while (size() % alignment != 0) {
        write(0);
      }
    }

    private void size(int value) {
      if (value < 254) {
        write(value);
      } else if (value <= 0xffff) {
        write(254);
        scratch.putChar((char) value);
        number(2);
      } else {
        write(255);
        scratch.putInt(value);
        number(4);
      }
    }

    void value(Object value) {
      if (value == null) {
        write(NULL);
      } else if (value instanceof Boolean) {
        write((Boolean) value ? TRUE : FALSE);
      } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
        write(INT);
        scratch.putInt(((Number) value).intValue());
        number(4);
      } else if (value instanceof Long) {
        write(LONG);
        scratch.putLong((Long) value);
        number(8);
      } else if (value instanceof Float || value instanceof Double) {
        write(DOUBLE);
        align(8);
        scratch.putDouble(((Number) value).doubleValue());
        number(8);
      } else if (value instanceof CharSequence) {
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        write(STRING);
        size(bytes.length);
        write(bytes, 0, bytes.length);
      } else if (value instanceof byte[]) {
        byte[] bytes = (byte[]) value;
        write(BYTE_ARRAY);
        size(bytes.length);
        write(bytes, 0, bytes.length);
      } else if (value instanceof int[]) {
        int[] ints = (int[]) value;
        write(INT_ARRAY);
        size(ints.length);
        align(4);
        for (int v : ints) {
          scratch.putInt(v);
          number(4);
        }
      } else if (value instanceof long[]) {
        long[] longs = (long[]) value;
        write(LONG_ARRAY);
        size(longs.length);
        align(8);
        for (long v : longs) {
          scratch.putLong(v);
          number(8);
        }
      } else if (value instanceof double[]) {
        double[] doubles = (double[]) value;
        write(DOUBLE_ARRAY);
        size(doubles.length);
        align(8);
        for (double v : doubles) {
          scratch.putDouble(v);
          number(8);
        }
      } else if (value instanceof float[]) {
        float[] floats = (float[]) value;
        write(FLOAT_ARRAY);
        size(floats.length);
        align(4);
        for (float v : floats) {
          scratch.putFloat(v);
          number(4);
        }
      } else if (value instanceof List) {
        List<?> list = (List<?>) value;
        write(LIST);
        size(list.size());
        for (Object item : list) {
          value(item);
        }
      } else if (value instanceof Map) {
        Map<?, ?> map = (Map<?, ?>) value;
        write(MAP);
        size(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
          value(entry.getKey());
          value(entry.getValue());
        }
      } else {
        throw new IllegalArgumentException(
            "Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
      }
    }
  }
}
