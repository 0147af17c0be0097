/*
 * Immutable job description: the store, account code, holder, QR content, badge, extra line and
 * timestamp texts, plus isTest. AppUtils maps these texts onto a ReceiptContent, and
 * PrintStickerTask checks isTest to add the test image after the receipt.
 */
package unnamed;

// The sticker the Dart side asks to print.
public final class StickerPrintJob {
    public final String storeName;
    public final String accountCode;
    public final String holderLabel;
    public final String qrContent;
    public final String badgeLabel;
    public final String extraLine;
    public final String timestampLabel;
    public final boolean isTest;

    public StickerPrintJob(String storeName, String accountCode, String holderLabel, String qrContent,
            String badgeLabel, String extraLine, String timestampLabel, boolean isTest) {
        this.storeName = storeName;
        this.accountCode = accountCode;
        this.holderLabel = holderLabel;
        this.qrContent = qrContent;
        this.badgeLabel = badgeLabel;
        this.extraLine = extraLine;
        this.timestampLabel = timestampLabel;
        this.isTest = isTest;
    }
}
