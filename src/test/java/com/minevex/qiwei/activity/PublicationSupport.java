package com.minevex.qiwei.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** A PNG file showing text as a QR code. */
    public static String qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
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
