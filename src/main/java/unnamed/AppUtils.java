/*
 * Maps a sticker job to receipt texts: store name as title, badge as subtitle, extra line as
 * detail, formatted account code as code.
 */
package unnamed;

public final class AppUtils {
    private AppUtils() {}

    public static ReceiptContent toReceiptContent(StickerPrintJob job) {
        return new ReceiptContent(job.storeName, job.badgeLabel, job.extraLine, job.qrContent,
                PrinterUtils.formatPairingCode(job.accountCode), job.holderLabel, job.timestampLabel);
    }
}
