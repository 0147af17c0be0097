// Stand-in for kotlinx's Symbol: a named marker compared by identity; kind tells the token family (3: symbols).
package unnamed;

public final class NamedToken {
    public final String name;
    public final int kind;

    public NamedToken(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
