/*
 * Uploads one local file as a multipart POST to the file upload endpoint, with the reply handled
 * by a FileUploadResponseHandler under request type 7. The MIME type is chosen from the extension
 * of the file name. FileUploadInfo supplies the path to read and the name to use for both the
 * field and the file.
 */
package com.minevex.qiwei.http.requests;

import android.content.Context;

import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.http.handlers.FileUploadResponseHandler;
import com.minevex.qiwei.http.handlers.HttpResponseHandlerListener;
import com.minevex.qiwei.json.SkipDeserialization;
import com.minevex.qiwei.json.SkipSerialization;
import com.loopj.android.http.RequestParams;

import java.io.File;

import cz.msebera.android.httpclient.HttpEntity;
import org.apache.http.entity.ContentType;

public class FileUploadHttpRequest extends QiWeiHttpRequest {
    public FileUploadHttpRequest(HttpResponseHandlerListener listener, Context context) {
        super(listener, context);
        handler = new FileUploadResponseHandler(7, listener);
    }

    /**
     * Posts one file as multipart, using the file name as the field name. Any exception, such as a
     * missing file, is passed to the response handler as a failure; nothing is sent.
     */
    public void startFileUpload(FileUploadInfo info) {
        try
        {
            RequestParams params = new RequestParams();
            File file = new File(info.filePath);
            // The MIME type is worked out from fileName, not from filePath, so the name must carry
            // the right extension.
            ContentType contentType = ContentType.create(getMimeTypeByFileName(info.fileName));
            params.put(info.fileName, file, contentType.toString(), info.fileName);
            HttpEntity entity = params.getEntity(handler);
            doStartHttpPost(context, QiWei.BaseUrl + QiWei.FileUploadUrl, false, entity);
        }catch (Exception ex){
            handler.sendFailureMessage(0, null, null, ex);
        }

    }
    
    private String getMimeTypeByFileName(String objectUrl){
        String end = objectUrl.substring(objectUrl.lastIndexOf(".") + 1);
        String type = "*/*";
        if(end.equals("doc") || end.equals("docx")){
            type = "application/msword";
        }else if(end.equals("pdf")){
            type = "application/pdf";
        }else if(end.equals("ppt") || end.equals("pptx")){
            type = "application/vnd.ms-powerpoint";
        }else if(end.equals("xls") || end.equals("xlsx")){
            type = "application/vnd.ms-excel";
        }else if(end.equals("qivI") || end.equals("jpg") || end.equals("png") || end.equals("jpeg")){
            type = "image/jpeg";
        }else if(end.equals("spx")){
            type = "audio/spx";
        }
        
        return type;
    }
    
    // 3: file, 1: image, 2: audio
    private int getSingleAttachmentTypeByFileName(String objectUrl){
        // Uses the same extension rule as getMimeTypeByFileName. Any extension that is not listed
        // falls back to 3.
        String end = objectUrl.substring(objectUrl.lastIndexOf(".") + 1);
        int type = 3;
        if(end.equals("doc") || end.equals("docx") || end.equals("ppt") || end.equals("pptx") || end.equals("pdf") || end.equals("xls") || end.equals("xlsx")){
            type = 3;
        }else if(end.equals("qivI") || end.equals("jpg") || end.equals("png") || end.equals("jpeg")){
            type = 1;
        }else if(end.equals("spx")){
            type = 2;
        }
        
        return type;
    }


    /**
     * messageUnique, originFilePath and isSrc carry both skip annotations; filePath and fileName
     * carry neither.
     */
    public static class FileUploadInfo
    {
        @SkipSerialization
        @SkipDeserialization
        public String messageUnique;
        public String filePath;
        public String fileName;
        @SkipDeserialization
        @SkipSerialization
        public String originFilePath;
        public @SkipDeserialization @SkipSerialization int isSrc;
        public FileUploadInfo() {
            isSrc = 0;
        }
    }
}
