/*
 * Reads the reply to a user-info update with a streaming JSON reader and extracts the string under
 * "data". When that string is non-empty it is stored in RegProvider as the user's logo URL. The
 * HttpResponse always has code 0, whatever the server's code.
 */
package com.minevex.qiwei.http.handlers;

import android.util.Log;

import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

public class UserSetInfoResponseHandler extends QiWeiHttpResponseHandler {
    private RegProvider regProvider;

    public UserSetInfoResponseHandler(int httpType, HttpResponseHandlerListener listener, RegProvider regProvider) {
        super(httpType, listener);
        this.regProvider = regProvider;
    }

    @Override
    protected HttpResponse doExecute(String responseContent) {
        Log.i("UserSetInfoResponseHandler", responseContent);
        String logoPathStr = getUrlFromResponseData(responseContent);
        // An empty result, from a missing "data" field or a read error, leaves the stored URL
        // unchanged.
        if(logoPathStr.length() > 0) {
            regProvider.setString("user_logo_url", logoPathStr);
        }
        return new HttpResponse(0);
    }

    /**
     * Reads only the top-level object: "code" is consumed as an int, "data" is taken as a string,
     * and every other field is skipped whole. On an IOException the value read so far, possibly
     * empty, is returned; other exceptions are not caught.
     */
    private static String getUrlFromResponseData(String responseData) {
        JsonReader jsonReader = new JsonReader(new StringReader(responseData));
        String dataStr = "";
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("code")) {
                    jsonReader.nextInt();
                } else if (name.equals("data")) {
                    dataStr = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataStr;
    }
}
