/*
 * Extends the standard message codec with three custom type tags: 129 for the lookup-result enum,
 * 130 for the options and 131 for the lookup result. Each is written as its raw value or as its
 * toList() fields. On reading, the same tags appear as signed bytes, -127 to -125, and each object
 * is rebuilt from the nested value.
 */
package io.flutter.plugins.sharedpreferences;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.StandardMessageCodec;

// The Pigeon channels' codec: the standard codec plus the plugin's three types.
public final class SharedPreferencesCodec extends StandardMessageCodec {
    public static final SharedPreferencesCodec INSTANCE = new SharedPreferencesCodec();

    @Override
    public final Object readValueOfType(byte type, ByteBuffer buffer) {
        // The tag byte is signed here, so the 129 written below reads back as -127.
        if (type == -127) {
            Long t = (Long) readValue(buffer);
            if (t != null) {
                long value = t.longValue();
                // The raw value travels as a Long and is narrowed to int for ofRaw.
                return StringListLookupResultType.Companion.ofRaw((int) value);
            }
            return null;
        } else if (type == -126) {
            Object fullList = readValue(buffer);
            List<?> asList = fullList instanceof List<?> ? (List<?>) fullList : null;
            if (asList != null) {
                // Field order is [fileName, useDataStore], matching toList; a payload that is not
                // a list decodes to null.
                return new SharedPreferencesPigeonOptions((String) asList.get(0), ((Boolean) asList.get(1)).booleanValue());
            }
            return null;
        } else if (type == -125) {
            Object fullList = readValue(buffer);
            List<?> asList = fullList instanceof List<?> ? (List<?>) fullList : null;
            if (asList != null) {
                return new StringListResult((String) asList.get(0), (StringListLookupResultType) asList.get(1));
            }
            return null;
        } else {
            return super.readValueOfType(type, buffer);
        }
    }

    @Override
    public final void writeValue(ByteArrayOutputStream stream, Object value) {
        // The custom types are checked before the standard encoding is used; each tag is followed
        // by a nested standard value.
        if (value instanceof StringListLookupResultType) {
            stream.write(129);
            writeValue(stream, Long.valueOf(((StringListLookupResultType) value).getRaw()));
        } else if (value instanceof SharedPreferencesPigeonOptions) {
            stream.write(130);
            writeValue(stream, ((SharedPreferencesPigeonOptions) value).toList());
        } else if (value instanceof StringListResult) {
            stream.write(131);
            writeValue(stream, ((StringListResult) value).toList());
        } else {
            super.writeValue(stream, value);
        }
    }
}
