package io.flutter.plugins.sharedpreferences;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.hx;

public abstract class a extends hx {
    @Override
    public final Object f(byte type, ByteBuffer buffer) {
        if (type == -127) {
            Long t = (Long) d(buffer);
            if (t != null) {
                long value = t.longValue();
                return StringListLookupResultType.Companion.ofRaw((int) value);
            }
            return null;
        } else if (type == -126) {
            Object fullList = d(buffer);
            List<?> asList = fullList instanceof List<?> ? (List<?>) fullList : null;
            if (asList != null) {
                return new SharedPreferencesPigeonOptions((String) asList.get(0), ((Boolean) asList.get(1)).booleanValue());
            }
            return null;
        } else if (type == -125) {
            Object fullList = d(buffer);
            List<?> asList = fullList instanceof List<?> ? (List<?>) fullList : null;
            if (asList != null) {
                return new StringListResult((String) asList.get(0), (StringListLookupResultType) asList.get(1));
            }
            return null;
        } else {
            return super.f(type, buffer);
        }
    }

    @Override
    public final void k(ByteArrayOutputStream stream, Object value) {
        if (value instanceof StringListLookupResultType) {
            stream.write(129);
            k(stream, Long.valueOf(((StringListLookupResultType) value).getRaw()));
        } else if (value instanceof SharedPreferencesPigeonOptions) {
            stream.write(130);
            k(stream, ((SharedPreferencesPigeonOptions) value).toList());
        } else if (value instanceof StringListResult) {
            stream.write(131);
            k(stream, ((StringListResult) value).toList());
        } else {
            super.k(stream, value);
        }
    }
}
