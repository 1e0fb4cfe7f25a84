package com.minevex.qiwei.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * For the publication, web page and QR code tests: a page read from the stand-in as a web view
 * loads it (with the headers the view was given), the argument a page's script hands to a bridge,
 * a QR code drawn into a picture file (to hold up to the scanner) and a list row tapped.
 */
public final class PublicationSupport {

    private PublicationSupport() {
    }

    /** The status and body of a GET of url with these request headers (may be null). */
    public static Object[] fetch(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[]{status, new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    /** The text of the element with this id in a page, or null. */
    public static String element(String html, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /** The string a page's script passes to window.<bridge>.<method>('…'), unescaped. */
    public static String scriptArgument(String html, String bridge, String method) {
        Matcher m = Pattern.compile("window\\." + bridge + "\\." + method + "\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(html);
        assertTrue(bridge + "." + method + " in the page", m.find());
        return m.group(1).replaceAll("\\\\(.)", "$1");
    }

    /**
     * A PNG file showing text as a QR code that reads back: the ZXing core the app and the scanner
     * stand-in decode with (3.2.1) finds no code in some sharp pictures (one text in eight at 300
     * pixels; which depends on the text, e.g. a stand-in's port and ids), so the code is drawn at
     * the next error correction level, then at a pixel a module, until ZXing reads the picture
     * back, as the app does and as the stand-in (trying harder) does.
     */
    public static String qrPicture(String text) throws Exception {
        for (int size : new int[]{300, 0}) {
            for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                        Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
                int width = matrix.getWidth();
                BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < width; y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                if (text.equals(read(image, null)) && text.equals(read(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, true)))) {
                    File file = File.createTempFile("qrcode", ".png");
                    file.deleteOnExit();
                    ImageIO.write(image, "png", file);
                    return file.getPath();
                }
            }
        }
        throw new IllegalStateException("no QR picture of " + text + " reads back");
    }

    private static String read(BufferedImage image, Map<DecodeHintType, ?> hints) {
        int width = image.getWidth();
        int[] pixels = image.getRGB(0, 0, width, width, null, 0, width);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, width, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** Taps row position of the list, as a finger on it does. */
    public static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The texts of the text views under v, in order. */
    public static String texts(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
