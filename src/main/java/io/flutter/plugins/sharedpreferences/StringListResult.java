package io.flutter.plugins.sharedpreferences;

import java.util.Arrays;
import java.util.List;

// getStringList's answer: the list's JSON when it is stored as JSON, and how it is stored.
public final class StringListResult {
    public final String jsonEncodedValue;
    public final StringListLookupResultType type;

    public StringListResult(String jsonEncodedValue, StringListLookupResultType type) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = type;
    }

    public final List<Object> toList() {
        return Arrays.asList(jsonEncodedValue, type);
    }
}
