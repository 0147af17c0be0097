// Stand-in for the compiler's switch map over protobuf's ProtoSyntax: 1 is proto3, whose messages have no extensions.
package unnamed;

public final class SyntaxUtils {
    public enum Syntax { PROTO2, PROTO3 }

    private SyntaxUtils() {}

    public static int index(Syntax syntax) {
        return syntax == Syntax.PROTO3 ? 1 : 0;
    }
}
