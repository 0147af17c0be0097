// Stand-in for protobuf's ManifestSchemaFactory: holds the factory that describes message classes (variant 1: lite).
package unnamed;

public final class ManifestFactory {
    public final int variant;
    public final InfoFactory infoFactory = new InfoFactory();

    public ManifestFactory(int variant) {
        this.variant = variant;
    }
}
