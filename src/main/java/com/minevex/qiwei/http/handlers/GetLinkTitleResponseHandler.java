/*
 * Stores the title from a link title reply in RegProvider under link_title_get on code 0, and
 * removes that key for any other code. A later read of the key therefore never returns a title
 * from an earlier request. Exceptions are printed and yield null.
 */
package com.minevex.qiwei.http.handlers;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.GetLinkTitleResponse;
import com.minevex.qiwei.http.models.HttpResponse;
import com.google.gson.Gson;

public class GetLinkTitleResponseHandler extends QiWeiHttpResponseHandler {
	
	public GetLinkTitleResponseHandler(int type, HttpResponseHandlerListener listener) {
		super(type, listener);
	}
	
	@Override
	protected HttpResponse doExecute(String content) {
		super.doExecute(content);
		
		try {
			Gson gson = ProviderFactory.getGson();
			GetLinkTitleResponse response = gson.fromJson(content, GetLinkTitleResponse.class);

			if (response.getCode() == 0) {
				RegProvider reg = ProviderFactory.getRegProvider();
				reg.setString("link_title_get", response.getData().getTitle());
			} else {
				RegProvider reg = ProviderFactory.getRegProvider();
				reg.remove("link_title_get");
			}
			return new HttpResponse(response.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
