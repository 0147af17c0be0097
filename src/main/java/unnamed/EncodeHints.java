/*
 * An immutable empty hint map for ZXing encoders, so every encode hint keeps its default.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

import com.google.zxing.EncodeHintType;

public final class EncodeHints {
    public static final Map<EncodeHintType, Object> EMPTY = Collections.emptyMap();

    private EncodeHints() {}
}
