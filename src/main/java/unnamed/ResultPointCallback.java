package unnamed;

// Told about each possible finder-pattern center as it is found.
public interface ResultPointCallback {
    void onPointFound(BasePoint point);
}
