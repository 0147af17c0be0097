/*
 * Immutable holder of the receipt's seven texts; AppUtils.toReceiptContent fills it from a sticker
 * job, with the formatted account code in code and the holder label in codeSuffix.
 */
package unnamed;

// The texts a printed receipt shows.
public final class ReceiptContent {
    public final String title;
    public final String subtitle;
    public final String detail;
    public final String qrContent;
    public final String code;
    public final String codeSuffix;
    public final String footer;

    public ReceiptContent(String title, String subtitle, String detail, String qrContent, String code,
            String codeSuffix, String footer) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.qrContent = qrContent;
        this.code = code;
        this.codeSuffix = codeSuffix;
        this.footer = footer;
    }
}
