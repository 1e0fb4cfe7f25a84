/*
 * Converts between the text code of an emoji face, its character and its image, and builds the
 * panel's page data. The static FACES set, filled from PEOPLE at class load, decides what counts
 * as a face in both directions. codesToImages needs the singleton from getInstance for asset
 * access and its bitmap cache, while imagesToCodes is static.
 */
package com.minevex.qiwei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The faces of the emoji panel. Each face is a Unicode emoji; a message body carries it as the code
 * "[e:" + lowercase hex code point + "]" (e.g. "[e:1f604]"), an input field shows its character,
 * and its image is the asset "emoji/<hex>.png".
 */
public class EmojiParser {

    /**
     * The "people" page, in panel order.
     */
    private static final int[] PEOPLE = {0x1F604, 0x1F603, 0x1F600, 0x1F60A, 0x1F609, 0x1F60D,
            0x1F618, 0x1F61C, 0x1F633, 0x1F614, 0x1F612, 0x1F622, 0x1F602, 0x1F62D, 0x1F620, 0x1F44D};

    /**
     * Lowercase hex only, four to six digits: "[e:1F604]" does not match and stays text.
     */
    private static final Pattern CODE = Pattern.compile("\\[e:([0-9a-f]{4,6})\\]");

    private static final HashSet<Integer> FACES = new HashSet<Integer>();

    static {
        for (int face : PEOPLE) {
            FACES.add(face);
        }
    }

    private static EmojiParser instance;

    private Context context;

    /**
     * Panel pages by name, built once in the constructor; only "people" is put.
     */
    private HashMap<String, List<HashMap<String, Object>>> emoMap = new HashMap<String, List<HashMap<String, Object>>>();

    /**
     * Decoded bitmaps by code point, kept for the life of the singleton; a failed load is not
     * stored, so it is retried on the next call.
     */
    private HashMap<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();

    public static synchronized EmojiParser getInstance(Context context) {
        if (instance == null) {
            // Holds the application context where there is one, since the instance lives as long
            // as the process.
            instance = new EmojiParser(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Each panel entry has "tag", a JSON text {"tag": the face's character, "ico": its asset}, and
     * "image", the asset.
     */
    private EmojiParser(Context context) {
        this.context = context;
        List<HashMap<String, Object>> people = new ArrayList<HashMap<String, Object>>();
        for (int face : PEOPLE) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            JSONObject tag = new JSONObject();
            try {
                tag.put("tag", new String(Character.toChars(face)));
                tag.put("ico", getImagePath(face));
            } catch (JSONException e) {
            }
            item.put("tag", tag.toString());
            item.put("image", getImagePath(face));
            people.add(item);
        }
        emoMap.put("people", people);
    }

    public HashMap<String, List<HashMap<String, Object>>> getEmoMap() {
        return emoMap;
    }

    /**
     * Replaces each known code with its face's character, drawn as the face's image at the face
     * size. Unknown codes stay as text.
     */
    public SpannableStringBuilder codesToImages(String msg) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        Matcher matcher = CODE.matcher(msg);
        // The matcher runs over msg while replacements shorten ssb, so shift is how far ssb
        // positions trail msg positions. E.g. "[e:1f604]" (9 chars) becomes a 2-char surrogate
        // pair, shift 7, and a code found at msg index 12 is replaced at ssb index 5.
        int shift = 0;
        while (matcher.find()) {
            // At most six hex digits, so the value fits in an int.
            int face = Integer.parseInt(matcher.group(1), 16);
            if (!FACES.contains(face)) {
                continue;
            }
            String chars = new String(Character.toChars(face));
            int start = matcher.start() - shift;
            ssb.replace(start, start + matcher.group().length(), chars);
            shift += matcher.group().length() - chars.length();
            Drawable drawable = getDrawable(face);
            // Without the asset, the face's character stays in the text with no image.
            if (drawable != null) {
                ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + chars.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * The reverse of codesToImages: each face character in the text becomes its code.
     */
    public static String imagesToCodes(String text) {
        StringBuilder sb = new StringBuilder();
        // Steps by code point so a face outside the BMP, two chars in UTF-16, is read whole; e.g.
        // U+1F604 gives "[e:1f604]", lowercase as CODE expects.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (FACES.contains(codePoint)) {
                sb.append("[e:").append(Integer.toHexString(codePoint)).append(']');
            } else {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    private static String getImagePath(int face) {
        // E.g. 0x1F604 gives "emoji/1f604.png".
        return "emoji/" + Integer.toHexString(face) + ".png";
    }

    private Drawable getDrawable(int face) {
        Bitmap bitmap = images.get(face);
        if (bitmap == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(getImagePath(face));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
            if (bitmap == null) {
                return null;
            }
            images.put(face, bitmap);
        }
        // A new drawable per call over the cached bitmap, so each span gets its own bounds.
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        int size = AssetConfigManager.getFaceShowWidth();
        // A face width of zero or less falls back to the bitmap's own width; the drawable is
        // square either way.
        if (size <= 0) {
            size = bitmap.getWidth();
        }
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
