package unnamed;

// A variable a background step writes and its caller reads once resumed.
public final class CapturedValue {
    public Object element;
}
