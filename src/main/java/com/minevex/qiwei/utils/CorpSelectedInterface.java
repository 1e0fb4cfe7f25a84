/*
 * Serves corps linked to a dynamic panel as JSON. loadCorps builds one entry per panel whose corp
 * exists, with the corp's id, name, an inline base64 logo taken from the image loader's disk
 * cache, and an active flag. setCorps posts a CorpClickedEvent on the default EventBus only for a
 * non-empty id that matches a stored corp. changeLogo does nothing.
 */
package com.minevex.qiwei.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.dynamicpanels.DynamicPanels;
import com.minevex.qiwei.notification.CorpClickedEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CorpSelectedInterface {

	public Context mContext;
	public long panelId;

	public CorpSelectedInterface(Context c, long panelId) {
		mContext = c;
		this.panelId = panelId;
	}

	public void changeLogo(String corpId) {}

	public void setCorps(String corpId) {
		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		if (!TextUtils.isEmpty(corpId)) {
			Corp corp = contactAO.getSingleCorp(corpId);
			if (corp != null) {
				CorpClickedEvent event = new CorpClickedEvent(corpId);
				EventBus.getDefault().post(event);
			}
		}
	}

	/**
	 * Returns "[]" when the panel has no rows or none of its corps are found.
	 */
	public String loadCorps()
	{
		ImageLoader imageLoader = ProviderFactory.getImageLoader();

		// This is the corp to mark active. When it is empty, the first panel row wins instead.
		String corpId = ProviderFactory.getRegProvider().getString("last_dynamic_corp");
		List<CorpInfo> infoList = new LinkedList<>();

		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		DynamicPanelsAO dpAO = new DynamicPanelsAO(ProviderFactory.getConn());
		List<DynamicPanels> panels = dpAO.getAllPanelsByPanelId(panelId);
		if (panels.size() > 0) {
			for (int i = 0; i < panels.size(); i++) {
				DynamicPanels panel = panels.get(i);
				Corp corp = contactAO.getSingleCorp(panel.getCorpId());
				if (corp != null) {
					CorpInfo corpInfo = new CorpInfo();
					corpInfo.corpId = corp.getCorpId();
					corpInfo.corpName = corp.getCorpName();
					// The logo is read only from the disk cache at the thumbnail URL. Nothing is
					// downloaded, so an uncached logo leaves logoUrl null.
					File logFile = imageLoader.getDiskCache().get(Tools.getThumbUrl(corp.getLogo()));
					if (logFile.exists())
					{
						byte[] data = null;
						try {
							data = Tools.fileTobytes(logFile);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if (data != null) {

							// NO_WRAP keeps the base64 on one line so that it is a usable data
							// URI.
							corpInfo.logoUrl="data:image/jpg;base64," + Base64.encodeToString(data, Base64.NO_WRAP);
						}

					}
					if (TextUtils.isEmpty(corpId)) {
						// i is the panel index, so when the first panel's corp is missing, no
						// entry is marked active.
						if (i == 0) {
							corpInfo.isActive = 1;
						} else {
							corpInfo.isActive = 0;
						}
					} else {
						if (corp.getCorpId().equals(corpId)) {
							corpInfo.isActive = 1;
						} else {
							corpInfo.isActive = 0;
						}
					}
					infoList.add(corpInfo);
				}
			}
		}
		Gson gson = ProviderFactory.getGson();
		// The TypeToken tells Gson the element type so that each CorpInfo is written field by
		// field.
		return gson.toJson(infoList, new TypeToken<LinkedList<CorpInfo>>() {}.getType());
	}

	private class CorpInfo {
		public String corpId;
		public String corpName;
		public int isActive;
		public String logoUrl;
	}
}
