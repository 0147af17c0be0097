/*
 * Builds 58mm receipt byte streams and sends them to a printer. buildReceipt assembles text lines
 * through sanitizeText and encodeLine, and logo and QR bitplanes through wrapRasterBitmap; the
 * logos come from lazily built byte arrays. listPrinters gathers the internal printer and the
 * paired Bluetooth devices. sendToPrinter either hands the ticket to InternalPrinter or, under
 * LOCK, picks a device from listPrinters, opens an RFCOMM socket and streams the bytes in chunks.
 * Connection and send failures come back as Result.Failure values, while errors from building the
 * receipt are thrown.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import com.google.zxing.WriterException;

import kotlin.Result;

public abstract class PrinterUtils {
	/**
	 * Every text line is encoded with this charset. The characters kept by sanitizeText each
	 * become exactly one byte, so encodeLine's character limit is also a byte limit.
	 */
	public static final Charset CHARSET;
	public static final LazyValue LOGO_FOOTER;
	public static final LazyValue LOGO_HEADER;
	/**
	 * Serializes Bluetooth sends across threads, so only one socket session runs at a time.
	 */
	public static final Object LOCK = new Object();
	/**
	 * listPrinters matches these as substrings of the lowercased device name to set the
	 * likely-printer flag.
	 */
	public static final List<String> PRINTER_KEYWORDS = ArrayHelpers.listOf(new String[]{"iposprinter", "innerprinter", "", "pos", "printer", "", "bluetooth"});
	/**
	 * RFCOMM service record UUID, used for both the secure and the insecure connection attempt.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Built on first use; testImageBytes hands out copies so the cached array stays unchanged.
	 */
	public static final LazyValue TEST_IMAGE = new LazyValue(new ImageDataProvider(4));

	static {
		CHARSET = Charset.forName("windows-1252");
		LOGO_HEADER = new LazyValue(new ImageDataProvider(2));
		LOGO_FOOTER = new LazyValue(new ImageDataProvider(3));
	}

	/**
	 * Output order is: header logo, title, subtitle, separator, optional detail, QR raster, code
	 * line, optional footer, footer logo. The header logo must be exactly 48 × 24 = 1152 bytes, or
	 * wrapRasterBitmap throws.
	 */
	public static byte[] buildReceipt(StickerPrintJob ticket) throws IOException, WriterException {
		ReceiptContent content = AppUtils.toReceiptContent(ticket);
		String footer = content.footer;
		String codeSuffix = content.codeSuffix;
		String detail = content.detail;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
		byteArrayOutputStream.write(new byte[0]);
		byteArrayOutputStream.write(wrapRasterBitmap((byte[]) LOGO_HEADER.getValue(), 48, 24));
		byteArrayOutputStream.write(new byte[0]);
		String title = content.title;
		Locale locale = Locale.US;
		String upperCase = title.toUpperCase(locale);
		// The title is uppercased with Locale.US before sanitizing. A title that sanitizes to
		// nothing is replaced by a fixed fallback.
		String trim = sanitizeText(upperCase);
		if (trim.length() == 0) {
			trim = "ACME EVENTO";
		}
		// Titles of up to 16 characters use a 16-character limit. Longer ones use 32, so a
		// 20-character title prints whole and a 40-character one is cut to 32.
		if (trim.length() <= 16) {
			byteArrayOutputStream.write(new byte[0]);
			byteArrayOutputStream.write(encodeLine(trim, 16));
		} else {
			byteArrayOutputStream.write(new byte[0]);
			byteArrayOutputStream.write(encodeLine(trim, 32));
		}
		byteArrayOutputStream.write(new byte[0]);
		byteArrayOutputStream.write(encodeLine(content.subtitle, 32));
		byteArrayOutputStream.write(new byte[0]);
		byteArrayOutputStream.write(encodeLine("--------------------------------", 32));
		if (!StringExtensions.isBlank(detail)) {
			byteArrayOutputStream.write(encodeLine(detail, 32));
		}
		// The matrix is requested at 384 dots wide. Its own widthBytes and heightDots are passed
		// on, so the size check in wrapRasterBitmap is made against the matrix's reported
		// dimensions.
		QrMatrix encodeQrMatrix = QrCodeEncoder.encodeQrMatrix(content.qrContent, 384);
		byteArrayOutputStream.write(wrapRasterBitmap(encodeQrMatrix.data, encodeQrMatrix.widthBytes, encodeQrMatrix.heightDots));
		String codeLine;
		// With a suffix, the code line joins the two parts with two spaces, e.g. code "A1" and
		// suffix "VIP" give "A1  VIP". The line is cut to 32 characters.
		if (codeSuffix.length() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(content.code);
			sb.append("  ");
			sb.append(codeSuffix);
			codeLine = sb.toString();
		} else {
			codeLine = content.code;
		}
		byteArrayOutputStream.write(new byte[0]);
		byteArrayOutputStream.write(encodeLine(codeLine, 32));
		byteArrayOutputStream.write(new byte[0]);
		if (!StringExtensions.isBlank(footer)) {
			byteArrayOutputStream.write(encodeLine(footer, 32));
		}
		// The footer logo must hold 48 × 52 = 2496 bytes.
		byteArrayOutputStream.write(wrapRasterBitmap((byte[]) LOGO_FOOTER.getValue(), 48, 52));
		byteArrayOutputStream.write(new byte[0]);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return byteArray;
	}

	/**
	 * Decodes Base64 by hand, inflates the result as a zlib stream and insists on exactly
	 * expectedLen output bytes. Any failure, checked or not, leaves through rethrowUnchecked.
	 */
	public static byte[] decodeBase64Bitplane(String b64, int expectedLen) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream((b64.length() * 3) / 4);
			int accumulator = 0;
			int buffer = 0;
			int length = b64.length();
			for (int i = 0; i < length; i++) {
				char charAt = b64.charAt(i);
				// Padding '=' and whitespace are skipped, so wrapped or padded input decodes. Any
				// other character outside the alphabet throws.
				if (charAt != '=' && !StringExtensions.isWhitespace(charAt)) {
					int indexOf = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(charAt, 0);
					if (indexOf < 0) {
						throw new IllegalArgumentException("Invalid Base64 character: " + charAt);
					}
					// Collect 6 bits per character and emit a byte whenever 8 are available.
					accumulator = (accumulator << 6) | indexOf;
					// Example "QQ==": each 'Q' has index 16, so accumulator = 16<<6 | 16 = 1040
					// and buffer = 12. Then buffer drops to 4 and the byte (1040>>4)&255 = 65 is
					// written. High bits shifted out of the int never reach the output, because
					// only the low bits are read.
					buffer += 6;
					if (buffer >= 8) {
						buffer -= 8;
						baos.write((accumulator >> buffer) & 255);
					}
				}
			}
			byte[] byteArray = baos.toByteArray();
			ByteArrayOutputStream out = new ByteArrayOutputStream(expectedLen);
			InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(byteArray));
			try {
				byte[] buf = new byte[1024];
				while (true) {
					int len = iis.read(buf);
					if (len < 0) {
						break;
					}
					out.write(buf, 0, len);
					// The cap is checked after every read of up to 1024 bytes, so a stream that
					// inflates larger than expected stops early instead of growing the buffer
					// without bound.
					if (out.size() > expectedLen) {
						throw new IllegalStateException("Bitplane overflow: expected " + expectedLen + " bytes");
					}
				}
			} catch (Throwable th) {
				// Closes the stream while keeping th as the primary error, then rethrows it.
				CloseUtils.closeFinally(iis, th);
				throw th;
			}
			iis.close();
			byte[] result = out.toByteArray();
			// Output shorter than expectedLen is rejected just like output that is too long.
			if (result.length == expectedLen) {
				return result;
			}
			throw new IllegalStateException(ConcatHelper.concat("Unexpected bitplane length ", result.length, ", expected ", expectedLen));
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	/**
	 * Sanitizes, cuts to maxLen characters and appends a newline before encoding. Example:
	 * ("Hola\tmundo", 4) sanitizes to "Hola mundo" and yields the bytes of "Hola\n".
	 */
	public static byte[] encodeLine(String line, int maxLen) {
		String sanitized = sanitizeText(line);
		Charset charset = CHARSET;
		String substring = sanitized.length() > maxLen ? sanitized.substring(0, maxLen) : sanitized;
		byte[] bytes = (substring + "\n").getBytes(charset);
		return bytes;
	}

	/**
	 * After trimming, uppercasing and filtering, a value of exactly 9 characters is grouped 3-3-3
	 * with dashes, e.g. "ABC123XYZ" becomes "ABC-123-XYZ". Any other length returns the trimmed,
	 * uppercased text.
	 */
	public static String formatPairingCode(String str) {
		String sanitized = sanitizeText(str);
		Pattern compile = Pattern.compile("", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		String replaceAll = compile.matcher(sanitized).replaceAll("");
		String trim = StringExtensions.trim(replaceAll).toString();
		Locale locale = Locale.US;
		String upperCase = trim.toUpperCase(locale);
		Pattern compile2 = Pattern.compile("");
		String replaceAll2 = compile2.matcher(upperCase).replaceAll("");
		if (replaceAll2.length() != 9) {
			return upperCase.length() == 0 ? "" : upperCase;
		}
		String substring = replaceAll2.substring(0, 3);
		String substring2 = replaceAll2.substring(3, 6);
		String substring3 = replaceAll2.substring(6, 9);
		StringBuilder sb = new StringBuilder();
		sb.append(substring);
		sb.append("-");
		sb.append(substring2);
		sb.append("-");
		sb.append(substring3);
		return sb.toString();
	}

	/**
	 * On API 31 and later, the BLUETOOTH_CONNECT runtime permission must be granted. Older
	 * releases have no such permission, so they always pass.
	 */
	public static boolean hasBluetoothConnectPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return PlatformCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	/**
	 * The internal printer entry comes first and is added even without Bluetooth permission.
	 * Paired devices follow only when permission is granted and the adapter is on; they are
	 * dropped if their address is empty, and then sorted.
	 */
	public static ArrayList listPrinters(Context context) {
		ArrayList list = new ArrayList<>();
		if (InternalPrinter.isAvailable(context)) {
			// prepare is called on every listing in which the internal printer is available.
			InternalPrinter.prepare(context);
			list.add(new PrinterEntry("Impresora Interna Q2i (58mm)", "aidl://iposprinter", true));
		}
		if (!hasBluetoothConnectPermission(context)) {
			return list;
		}
		Object systemService = context.getSystemService("bluetooth");
		BluetoothManager manager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
		BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
		if (adapter == null || !adapter.isEnabled()) {
			return list;
		}
		Set bondedDevices = adapter.getBondedDevices();
		// A null bonded set is treated as empty.
		if (bondedDevices == null) {
			bondedDevices = NoElementsSet.INSTANCE;
		}
		ArrayList entries = new ArrayList<>(bondedDevices.size());
		Iterator iterator = bondedDevices.iterator();
		while (iterator.hasNext()) {
			BluetoothDevice device = (BluetoothDevice) iterator.next();
			String name = device.getName();
			// A null name, or one that sanitizes to nothing, gets a fixed fallback label.
			if (name == null) {
				name = "Impresora BT";
			}
			String label = sanitizeText(name);
			if (label.length() == 0) {
				label = "Impresora BT";
			}
			String lower = label.toLowerCase(Locale.ROOT);
			// A device counts as a likely printer when its name contains one of the keywords.
			boolean likelyPrinter = false;
			if (!PRINTER_KEYWORDS.isEmpty()) {
				for (String keyword : PRINTER_KEYWORDS) {
					if (StringExtensions.contains(lower, keyword)) {
						likelyPrinter = true;
						break;
					}
				}
			}
			String deviceAddress = device.getAddress();
			if (deviceAddress == null) {
				// A null address becomes empty, so the filter below drops the device.
				deviceAddress = "";
			}
			entries.add(new PrinterEntry(label, deviceAddress, likelyPrinter));
		}
		ArrayList withAddress = new ArrayList<>();
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			Object entry = entries.get(i);
			if (((PrinterEntry) entry).address.length() > 0) {
				withAddress.add(entry);
			}
		}
		PrinterSortKey sortKey = new PrinterSortKey();
		PrinterComparator comparator = new PrinterComparator(sortKey);
		List sorted;
		// Sorting with PrinterComparator happens only for two or more entries. The sorted list is
		// appended after the internal entry, so the internal entry keeps first place.
		if (withAddress.size() <= 1) {
			sorted = CollectionHelpers.toList(withAddress);
		} else {
			Object[] array = withAddress.toArray(new Object[0]);
			if (array.length > 1) {
				Arrays.sort(array, comparator);
			}
			sorted = Arrays.asList(array);
		}
		list.addAll(sorted);
		return list;
	}

	/**
	 * Routes a ticket to the internal printer or to a paired Bluetooth printer. On the Bluetooth
	 * path it returns the device name on success or a Result.Failure; on the internal path it
	 * returns whatever InternalPrinter.print returns. If data is null, the bytes are built from
	 * the ticket.
	 */
	public static Object sendToPrinter(Context context, String address, StickerPrintJob ticket, byte[] data) throws IOException, WriterException {
		BluetoothSocket socket = null;
		String target;
		if (address != null) {
			target = StringExtensions.trim(address).toString();
		} else {
			target = null;
		}
		if (target == null) {
			target = "";
		}
		// The internal printer is used when the address names it (compared case-insensitively), or
		// when the address is null or blank and the internal printer is available.
		if (target.equalsIgnoreCase("aidl://iposprinter") || (target.length() == 0 && InternalPrinter.isAvailable(context))) {
			return InternalPrinter.print(context, ticket);
		}
		if (data == null) {
			data = buildReceipt(ticket);
		}
		// A blank target becomes null, which below means "use the first candidate".
		if (target.length() == 0) {
			target = null;
		}
		synchronized (LOCK) {
			if (!hasBluetoothConnectPermission(context)) {
				IllegalStateException e = new IllegalStateException("Permiso BLUETOOTH_CONNECT requerido");
				return new Result.Failure(e);
			}
			Object systemService = context.getSystemService("bluetooth");
			BluetoothManager manager = systemService instanceof BluetoothManager ? (BluetoothManager) systemService : null;
			BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
			if (adapter == null) {
				IllegalStateException e = new IllegalStateException("Bluetooth no disponible en este equipo");
				return new Result.Failure(e);
			}
			if (!adapter.isEnabled()) {
				IllegalStateException e = new IllegalStateException("Enciende Bluetooth para imprimir en 58mm");
				return new Result.Failure(e);
			}
			// Only entries whose uppercased address passes checkBluetoothAddress remain. This
			// excludes the internal printer entry, whose address is not a Bluetooth MAC.
			ArrayList printers = listPrinters(context);
			ArrayList candidates = new ArrayList<>();
			int size = printers.size();
			for (int i = 0; i < size; i++) {
				Object entry = printers.get(i);
				String upperAddress = ((PrinterEntry) entry).address.toUpperCase(Locale.ROOT);
				if (BluetoothAdapter.checkBluetoothAddress(upperAddress)) {
					candidates.add(entry);
				}
			}
			if (candidates.isEmpty()) {
				IllegalStateException e = new IllegalStateException("No hay impresora 58mm vinculada en Bluetooth");
				return new Result.Failure(e);
			}
			// Prefer the requested address, otherwise fall back to the first paired printer.
			PrinterEntry selected;
			if (target != null && !StringExtensions.isBlank(target)) {
				PrinterEntry match = null;
				int count = candidates.size();
				for (int i = 0; i < count; i++) {
					PrinterEntry entry = (PrinterEntry) candidates.get(i);
					// Addresses are compared case-insensitively. An unmatched target silently
					// falls back to the first candidate.
					if (entry.address.equalsIgnoreCase(StringExtensions.trim(target).toString())) {
						match = entry;
						break;
					}
				}
				selected = match;
				if (selected == null) {
					if (candidates.isEmpty()) {
						throw new NoSuchElementException("List is empty.");
					}
					selected = (PrinterEntry) candidates.get(0);
				}
			} else {
				if (candidates.isEmpty()) {
					throw new NoSuchElementException("List is empty.");
				}
				selected = (PrinterEntry) candidates.get(0);
			}
			BluetoothDevice remoteDevice = adapter.getRemoteDevice(selected.address);
			try {
				// Discovery is cancelled before connecting; any exception from that call is
				// ignored.
				adapter.cancelDiscovery();
			} catch (Exception e) {
			}
			Object outcome;
			try {
				Exception error;
				sending: {
					connecting: {
						// Try a secure RFCOMM connection first, then an insecure one.
						try {
							// Each failed socket is closed before the next attempt. If both
							// attempts fail, the insecure attempt's error supplies the failure
							// message.
							BluetoothSocket candidate = remoteDevice.createRfcommSocketToServiceRecord(SERVICE_UUID);
							try {
								candidate.connect();
								socket = candidate;
							} catch (Exception e) {
								try {
									candidate.close();
								} catch (Exception ignored) {
								}
								throw e;
							}
						} catch (Exception secureError) {
							try {
								BluetoothSocket candidate = remoteDevice.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
								try {
									candidate.connect();
									socket = candidate;
								} catch (Exception e) {
									try {
										candidate.close();
									} catch (Exception ignored) {
									}
									throw e;
								}
							} catch (Exception insecureError) {
								error = insecureError;
								break connecting;
							}
						}
						try {
							OutputStream outputStream = socket.getOutputStream();
							// Writes the data in chunks of up to 1024 bytes with a short pause after each.
							int offset = 0;
							// Example: 2500 bytes go out as 1024, 1024 and 452, with a 20 ms pause
							// after each chunk and 150 ms after the last.
							while (offset < data.length) {
								int chunk = Math.min(1024, data.length - offset);
								outputStream.write(data, offset, chunk);
								outputStream.flush();
								offset += chunk;
								Thread.sleep(20L);
							}
							Thread.sleep(150L);
							// On success the raw result value is the selected printer's name.
							outcome = selected.name;
							break sending;
						} catch (Exception e) {
							// Write errors and interrupted sleeps both become a failure result
							// that names the device.
							error = e;
						}
					}
					IllegalStateException failure = new IllegalStateException("Error enviando ticket a " + selected.name
							+ ": " + error.getMessage());
					outcome = new Result.Failure(failure);
				}
			} catch (Throwable th) {
				// The socket is closed both when an unexpected throwable escapes and after a
				// normal finish; close errors are ignored.
				if (socket != null) {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
				throw th;
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
			return outcome;
		}
	}

	public static String sanitizeText(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char charAt = str.charAt(i);
			if ((' ' <= charAt && charAt < 127) || ('\u00a0' <= charAt && charAt < 256)) {
				sb.append(charAt);
			} else if (charAt == '\t' || charAt == '\n' || charAt == '\r') {
				sb.append(' ');
			}
		}
		String sb2 = sb.toString();
		Pattern compile = Pattern.compile("\\s+");
		String replaceAll = compile.matcher(sb2).replaceAll(" ");
		return StringExtensions.trim(replaceAll).toString();
	}

	public static byte[] testImageBytes() throws CloneNotSupportedException {
		// Returns a copy, so callers cannot alter the cached image.
		return ((byte[]) TEST_IMAGE.getValue()).clone();
	}

	/**
	 * Example: widthBytes 48 and heightDots 24 need exactly 1152 data bytes, and the size fields
	 * are written as 48, 0, 24, 0. The size check stops a header from describing data it does not
	 * match.
	 */
	public static byte[] wrapRasterBitmap(byte[] data, int widthBytes, int heightDots) throws IOException {
		if (data.length != widthBytes * heightDots) {
			String message = "Raster bitplane size (" + data.length + ") != widthBytes*heightDots (" + (widthBytes * heightDots) + ")";
			throw new IllegalArgumentException(message);
		}
		// Raster image header: GS 'v' '0', mode 0, then width in bytes and height in dots (little endian).
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length + 8);
		byteArrayOutputStream.write(29);
		byteArrayOutputStream.write(118);
		byteArrayOutputStream.write(48);
		byteArrayOutputStream.write(0);
		byteArrayOutputStream.write(widthBytes & 255);
		byteArrayOutputStream.write((widthBytes >> 8) & 255);
		byteArrayOutputStream.write(heightDots & 255);
		byteArrayOutputStream.write((heightDots >> 8) & 255);
		byteArrayOutputStream.write(data);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return byteArray;
	}

	// Throws the given throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Generic erasure lets a checked throwable pass without a throws clause; the declared
		// return value only lets callers write "throw rethrowUnchecked(th)".
		throw (T) thrown;
	}
}
