package unnamed;

// The printed images, as 1-bit rows 48 bytes wide: 2 the header logo, 3 the footer logo, 4 the test image.
// Each is a placeholder of one solid shape (a bar, a disc, a triangle), deflated and in base64.
public final class ImageDataProvider implements Action {
    public static final int TEST_IMAGE_HEIGHT = 96;

    private static final String HEADER = "eNpjYBhO4D8WMKp+VP1IUT/0AAD94z7Q";
    private static final String FOOTER = "eNrt1rENgCAUhGEMhSUjMIqj6WiO4giUFMYzb4S/uASJ1F/BI3BHSlOu2pmXEM/SSXyRGtq+hAbYpYeNiwZewh8+n8ODA13DXz5fwjefr+H7OH4Lf/9+Vj/afXO/L3c+0Lxy5yfNc9wXtI9o39E+pX2N/wOfWS8S2LxB";
    private static final String TEST = "eNrt0qENBCEARNEjCCQlUAqlQWmUQglIBNm5EEKwjJgTl/36yf/5vP1BJnPeFq13Vet943zoWh+H1qeH84DUGyArvQWo4RxQld4DTekDQA0XgaH0CXiUHqCGM9NnnbfTF51301dqH2og1ofpu87H6Qe1DzUQ6wFuONKb5TO1DzEQ693yVeX98o3ahxiI9XH5ofJp+Yfb534g0pvts8bb7Qu1z/VArPfbN40P23dqn+uBWJ+2fzQeoIYzx2eFt8cXhXfHV2qfy4FYH47vCh+PH9Q+lwOxHiCHe/thX9FF4C4=";

    public final int id;

    public ImageDataProvider(int id) {
        this.id = id;
    }

    @Override
    public Object call() {
        switch (id) {
            case 2:
                return PrinterUtils.decodeBase64Bitplane(HEADER, 48 * 24);
            case 3:
                return PrinterUtils.decodeBase64Bitplane(FOOTER, 48 * 52);
            default:
                return PrinterUtils.decodeBase64Bitplane(TEST, 48 * TEST_IMAGE_HEIGHT);
        }
    }
}
