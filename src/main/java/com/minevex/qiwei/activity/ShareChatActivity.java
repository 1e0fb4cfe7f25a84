/*
 * Takes text and images shared from other apps and passes them on to the app's start-up flow.
 * handleShared reads the subject and text of a send or send-multiple intent, merges them into one
 * string and resolves up to five image URIs to file paths. startQiv stores the share type, string
 * and paths in static fields of Tools, opens StartUpActivity and finishes, so this activity shows
 * only an empty layout.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;

public class ShareChatActivity extends BaseActivity {
    public static final String ACTION_EXTRA_CHAT_ACTION = "share_chat_action";

    /**
     * Images beyond this many in a multiple send are dropped.
     */
    public static final int CHAT_MAX_IMAGES = 5;

    private String[] shareImages;

    private String shareString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);

        handleShared(getIntent());

        startQiv();
    }

    private void handleShared(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            String actionIntent = intent.getAction();

            // The prefix check admits both ACTION_SEND and ACTION_SEND_MULTIPLE, which starts with
            // it.
            if (actionIntent != null && actionIntent.startsWith(Intent.ACTION_SEND)) {
                String shareUrl = bundle.getString(Intent.EXTRA_TEXT);
                String shareObject = bundle.getString(Intent.EXTRA_SUBJECT);

                shareString = handleShareString(shareUrl, shareObject);

                if (Intent.ACTION_SEND.equals(actionIntent)) {
                    // A single send is expected to declare a MIME type; only image types give an
                    // image path.
                    if (intent.getType().startsWith("image/")) {
                        Uri imagePath = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                        shareImages = new String[1];
                        shareImages[0] = Tools.getRealPathFromURI(this, imagePath);
                    }
                }

                if (Intent.ACTION_SEND_MULTIPLE.equals(actionIntent)) {
                    ArrayList<Uri> imageUris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                    int imageSize = imageUris == null ? 0 : imageUris.size();

                    if (imageSize > 0) {
                        // For example, 7 shared URIs give an array of 5 and keep the first five in
                        // order.
                        if (imageSize > CHAT_MAX_IMAGES) {
                            shareImages = new String[CHAT_MAX_IMAGES];
                        } else {
                            shareImages = new String[imageSize];
                        }

                        for (int i = 0; i < shareImages.length; i++) {
                            Uri uri = imageUris.get(i);

                            shareImages[i] = Tools.getRealPathFromURI(this, uri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats the longer string as the main text. If it contains an http or https scheme, a prefix
     * that the other string fully matches is dropped: subject "News" with a longer text starting
     * "News" returns the text alone, while subject "Title" before such a text gives "Title", a
     * newline, then the text. Without a scheme the result is the text, a newline, then the shorter
     * string, and two empty inputs give "".
     */
    private String handleShareString(String textString, String objectString) {
        if (TextUtils.isEmpty(objectString)) {
            objectString = "";
        }

        if (TextUtils.isEmpty(textString)) {
            textString = "";
        }

        String retString = objectString;

        if (objectString.length() > textString.length()) {
            retString = textString;
            textString = objectString;
        }

        if (textString.contains("http://") ||
                textString.contains("HTTP://") ||
                textString.contains("https://") ||
                textString.contains("HTTPS://")) {

            // After the swap the shorter string is never longer than textString, so this substring
            // stays in range.
            String tString = textString.substring(0, retString.length());
            if (tString.equals(retString)) {
                retString = textString;
            } else {
                retString = retString + "\n" + textString;
            }

        } else {
            retString = textString + "\n" + retString;
            if (retString.equals("\n")) {
                retString = "";
            }
        }

        return retString;
    }

    private void startQiv() {
        // Nothing goes through the intent; the share travels only in these static fields, which
        // stay null when nothing was extracted.
        Tools.mShareType = ACTION_EXTRA_CHAT_ACTION;
        Tools.mShareString = shareString;
        Tools.mShareImages = shareImages;

        Intent mainIntent = new Intent();
        mainIntent.setClass(this, StartUpActivity.class);

        startActivity(mainIntent);

        // Finishing right away keeps this empty screen out of the back stack.
        finish();
    }
}
