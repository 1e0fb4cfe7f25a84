package com.minevex.qiwei.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.minevex.multiimagepicker.PhotoUpload;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.CustomGallery;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.requests.WorkFlowHttpRequest;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.FilesUploader;
import com.minevex.qiwei.utils.HttpHeadRequester;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class WorkFlowDetailFragment extends Fragment implements
		SelectedImageItem.SelectdImageClickListener, SelectedImageItem.DelImageClickListener,
		WorkFlowLayerNodeItem.SwitchBranchListener, WorkFlowOperateBtnContainer.ReplyOperateClickListener,
		WorkFlowReplyContainer.BtnClickListener,
		WorkFlowContentVersionView.VersionChange {
	private ProgressDialog operatProgressDialog;

	private String workflowTitle;
	private String workflowContent;
	private ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> savedImageFilePaths;
	private RegProvider regProvider;
	private ArrayList<String> selectUIds;
	private String selectCorpId;
	private long selectModuleType;
	private int sendImageLocation;
	private int sendOriginImage;
	private View rootView;
	private long preAssocaiteWFiD = -1;
	private long preAssocaiteModuleId = -1;
	private ArrayList<CustomGallery> images;
	String advAttachmentInfo = "";
	private String advId = "";
	private int errorImgLoadCount = 0;

	private ReceivedWorkFlowEvent.WfSnapshot modifySnapshot = null;

	/**
	 * Uploads the picked files in the background and builds the create-workflow request. Sending
	 * happens in onPostExecute on the UI thread.
	 */
	private class WorkflowImageSender extends AsyncTask<Object, Object, Object> {
		private WorkFlowHttpRequest workflowHttpRequest = null;

		@Override
		protected Object doInBackground(Object... params) {
			errorImgLoadCount = 0;
			// Reset on every run, so it only ever holds this send's files.
			savedImageFilePaths = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();
			String token = (String) regProvider.getString("token");

			WorkFlowRequest request = new WorkFlowRequest();

			request.setToken(token);
			request.setType(41);
			request.setTargets(selectUIds.toArray(new String[] {}));
			request.setChannel(0);
			request.setCorpId(selectCorpId);

			WorkFlowRequest.workflow wf = new WorkFlowRequest.workflow();
			wf.title = workflowTitle;
			wf.moduleId = (int) selectModuleType;
			ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> attachments = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>();

			if (images != null && images.size() > 0) {
				for (int index = 0; index < images.size(); index++) {
					try {
						String sdpath = images.get(index).sdcardPath;
						String path = sdpath.replace("file:///", "");
						// With no dot in the path, lastIndexOf gives -1 and the whole path becomes
						// the "extension", so the file takes the non-image branch.
						String fileExtensionName = path.substring(path
								.lastIndexOf(".") + 1);
						// The comparison is case-sensitive, so "JPG" or "PNG" goes to the plain
						// file upload.
						if (fileExtensionName.equals("qivI")
								|| fileExtensionName.equals("jpg")
								|| fileExtensionName.equals("png")
								|| fileExtensionName.equals("jpeg")) { // 图片类型
							// SyncService.imageUrls caches attachments by local path, so an image
							// already uploaded is reused without preparing or uploading it again.
							WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = SyncService.imageUrls.get(path);
							if (attachmentInfo == null) {
								Uri selectedImageUri = Uri
										.fromFile(new File(path));
								String fileName = UUID.randomUUID().toString()
										+ ".jpg";
								String savedFilePath = Tools.getWorkFlowTypeImagePath(fileName);
								// replaceAll takes a regex, so the dot here matches any character.
								// The thumbnail path inserts "_t" before the extension.
								String thumbFilePath = savedFilePath.replaceAll(
										".qivI", "_t.qivI");
								PhotoUpload photo_upload = new PhotoUpload(
										selectedImageUri);
								boolean prepareSuccess = Tools.prepareSendImage(
										getActivity(), photo_upload,
										savedFilePath, thumbFilePath, path);
								if (prepareSuccess) {
									FilesUploader filesUploader = new FilesUploader();
									FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
									info.fileName = fileName;
									info.filePath = savedFilePath;
									info.isSrc = sendOriginImage;
									info.originFilePath = path;
									// When the original is requested, the untouched file is
									// uploaded instead of the prepared copy. isSrc 1 also makes
									// the source size get recorded below.
									if (sendOriginImage == 1)
										info.filePath = path;
									info.hasLocation = sendImageLocation;
									// Get the img gps info
									List<Float> location = Tools.getImageGps(path);
									// A location is only used when exactly two values come back,
									// latitude first. Otherwise both are sent as empty strings.
									if (location != null && location.size() == 2) {
										info.latitude = location.get(0).toString();
										info.longitude = location.get(1).toString();
									} else {
										info.latitude = "";
										info.longitude = "";
									}

									HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader.uploadFile(info);
									// If the upload returns nothing, no attachment is added for
									// this file, and it counts as failed.
									if (urlMap != null && urlMap.size() > 0) {
										// Upload results are read by position: 0 is the URL, 1 the
										// address, and 2 to 4 the source, big and thumbnail
										// checksums.
										LinkedList<String> upData = urlMap.get(info);
										if (upData != null && upData.size() > 0) {
											String imageUrl = upData.get(0);
											attachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
											attachmentInfo.setType(2);
											attachmentInfo.setUrl(imageUrl);
											attachmentInfo.setName(info.fileName);

											File file = new File(info.filePath);
											if (file.exists() && info.isSrc == 1) {
												attachmentInfo.setSrcSize("" + file.length());
											}
											
											attachmentInfo.setAddress(upData.get(1));
											attachmentInfo.setHasLocation(info.hasLocation);
											attachmentInfo.setLatitude(info.latitude);
											attachmentInfo.setLongitude(info.longitude);
											
											CheckSuminfo checksuminfo = new CheckSuminfo();
											checksuminfo.srcCheckSum = upData.get(2);
											checksuminfo.bigCheckSum = upData.get(3);
											checksuminfo.thumbCheckSum = upData.get(4);
											attachmentInfo.setCheckSum(checksuminfo);
											
											attachments.add(attachmentInfo);
										}
									}
								}
							} else
								attachments.add(attachmentInfo);
							// savedImageFilePaths gets its own copy, always typed 2, separate from
							// the object placed in the request.
							WorkFlowRequest.ReceivedAttachmentInfo receivedAttachInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
							receivedAttachInfo.setName(attachmentInfo.getName());
							receivedAttachInfo.setUrl(attachmentInfo.getUrl());
							receivedAttachInfo.setType(2);
							if (!StringUtils.isEmpty(attachmentInfo.getSrcSize()))
								receivedAttachInfo.setSrcSize(attachmentInfo.getSrcSize());
							receivedAttachInfo.setHasLocation(attachmentInfo.getHasLocation());
							receivedAttachInfo.setLatitude(attachmentInfo.getLatitude());
							receivedAttachInfo.setLongitude(attachmentInfo.getLongitude());
							receivedAttachInfo.setAddress(attachmentInfo.getAddress());
							receivedAttachInfo.setCheckSum(attachmentInfo.getCheckSum());
							savedImageFilePaths.add(receivedAttachInfo);
						} else { // 非图片类型进行文件上传
							String fileName = path.substring(path
									.lastIndexOf("/") + 1);
							FilesUploader filesUploader = new FilesUploader();
							FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
							info.fileName = fileName;
							info.filePath = path;
							// -1 marks a plain file that has neither location nor source-image
							// flags.
							info.hasLocation = -1;
							info.isSrc = -1;
							HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader
									.uploadFile(info);
							if (urlMap != null && urlMap.size() > 0) {
								LinkedList<String> fileUpData = urlMap
										.get(info);
								if (fileUpData != null && fileUpData.size() > 0) {
									String url = fileUpData.get(0);
									CheckSuminfo checksuminfo = new CheckSuminfo();
									checksuminfo.srcCheckSum = fileUpData
											.get(2);
									checksuminfo.bigCheckSum = fileUpData
											.get(3);
									checksuminfo.thumbCheckSum = fileUpData
											.get(4);
									WorkFlowRequest.ReceivedAttachmentInfo otherTypeAttachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
									otherTypeAttachmentInfo.setType(3);
									otherTypeAttachmentInfo.setUrl(url);
									otherTypeAttachmentInfo
											.setName(info.fileName);
									otherTypeAttachmentInfo
											.setFileName(info.fileName);
									File file = new File(info.filePath);
									if (file.exists()) {
										otherTypeAttachmentInfo
												.setFileSize(""
														+ file.length());
									}
									otherTypeAttachmentInfo.setAddress("");
									otherTypeAttachmentInfo
											.setHasLocation(info.hasLocation);
									otherTypeAttachmentInfo.setLatitude("");
									otherTypeAttachmentInfo.setLongitude("");
									otherTypeAttachmentInfo
											.setCheckSum(checksuminfo);
									attachments
											.add(otherTypeAttachmentInfo);
									savedImageFilePaths
											.add(otherTypeAttachmentInfo);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Counted before the extra type 4 attachment is appended below, so it covers only
				// the user's files. Example: 5 picked files with 3 uploaded gives 2, and
				// onPostExecute then shows the error dialog instead of sending.
				errorImgLoadCount = images.size() - attachments.size();
			}

			// These two module types carry one extra type 4 attachment, built from advId and
			// advAttachmentInfo.
			if (selectModuleType == 1189 || selectModuleType == 1195) {
				WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
				attachmentInfo.setType(4);
				attachmentInfo.setName(advId);
				attachmentInfo.setUrl(advAttachmentInfo);
				attachments.add(attachmentInfo);
			}

			// The attachment field stays unset when there is nothing to attach.
			if (attachments.size() > 0)
				wf.attachment = new ArrayList<WorkFlowRequest.ReceivedAttachmentInfo>(attachments);
			
			if (!TextUtils.isEmpty(workflowContent)) {
				// The anonymous TypeToken subclass keeps the generic list type, which Gson needs
				// to build the elements.
				Type itemList = new TypeToken<LinkedList<WorkFlowContextItem>>() {
				}.getType();
				LinkedList<WorkFlowRequest.workflowContentInfo> workContextItems = ProviderFactory
						.getGson().fromJson(workflowContent, itemList);
				wf.content = new ArrayList<WorkFlowRequest.workflowContentInfo>(
						workContextItems);
			}

			// -1 means no associated workflow, so both association fields are left unset.
			if (preAssocaiteWFiD != -1) {
				wf.associateId = preAssocaiteWFiD;
				wf.associateModuleId = preAssocaiteModuleId;
			}
			// The cache is emptied once the request is built, whether or not every upload
			// succeeded, so the next send uploads again.
			SyncService.imageUrls.clear();
			request.setworkflow(wf);
			return request;
		}

		@Override
		protected void onPostExecute(Object result) {
			WorkFlowRequest request = (WorkFlowRequest) result;
			workflowHttpRequest = new WorkFlowHttpRequest(null, request,
					getActivity(), regProvider);
			// On a partial failure, the progress dialog is closed and the user decides through the
			// dialog. Only a clean run sends straight away.
			if (errorImgLoadCount > 0) {
				operatProgressDialog.dismiss();
				showAttachmentErrorDialog(workflowHttpRequest, request);
			} else
				startCreatWorkflowHttp(workflowHttpRequest, request);
		}

		/**
		 * Cancels the HTTP request created in onPostExecute. It does nothing before that point,
		 * and any exception from cancelling is ignored.
		 */
		private void stopAsy() {
			if (workflowHttpRequest != null) {
				try {
					workflowHttpRequest.cancelRequests();
				} catch (Exception e) {
				}
			}
		}
	}

	public class ContentGestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context mContext;

		ContentGestureListener(Context context) {
			mContext = context;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			float rawx = e.getRawX();
			float rawy = e.getRawY();

			// Raw screen coordinates are used, with rootView as the anchor for the menu.
			showCopyContentMenu(rootView, (int) rawx, (int) rawy);
		}
	}

	/**
	 * Expects three params in order: the URL, then one header name and its value.
	 */
	class HeadLoader extends AsyncTask<String, Objects, HttpHeadRequester.HeadRequestInfo> {
		private String wfId;

		public HeadLoader(String wfId) {
			this.wfId = wfId;
		}

		@Override
		protected HttpHeadRequester.HeadRequestInfo doInBackground(String... params) {
			String url = params[0];
			String key = params[1];
			String value = params[2];
			HttpHeadRequester httpHeadRequester = new HttpHeadRequester();
			HashMap<String, String> headMap = new HashMap<String, String>();
			headMap.put(key, value);
			HttpHeadRequester.HeadRequestInfo info = httpHeadRequester.getHeadInfoOfRequest(url,
					headMap, wfId);
			return info;

		}

		@Override
		protected void onPostExecute(HttpHeadRequester.HeadRequestInfo info) {
			// Codes 1 to 3 open the returned location in a web view, and 4 passes it to
			// processQivUrl. Any other code does nothing.
			if (info.code == 1 || info.code == 2 || info.code == 3) {
				// 加载重定向的url
				showWebView(info.location);
			} else if (info.code == 4) {
				String location = info.location;
				processQivUrl(location);
			}
		}

	}

	/**
	 * Uploads attachments for a workflow modification and then hands the resulting change snapshot
	 * to onEnterPress.
	 */
	private class AddImageSender extends AsyncTask<Object, Object, Object> {


		@Override
		protected Object doInBackground(Object... params) {
			LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> addAttachments = new LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>();

			@SuppressWarnings("unchecked")
			LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> modifyInfos = (LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>) params[0];

			// Null or empty input gives a null result, which onPostExecute treats as no attachment
			// change.
			if (modifyInfos == null || modifyInfos.size() == 0) {
				addAttachments = null;
			} else {
				for (int i = 0; i < modifyInfos.size(); i++) {
					try {
						WorkFlowRequest.ReceivedAttachmentInfo modifyInfo = modifyInfos.get(i);
						// Entries with opCode 2 pass through untouched. All others are treated as
						// local images, uploaded, and returned with opCode 1.
						if (modifyInfo.getOpCode() == 2) {
							addAttachments.add(modifyInfo);
						} else {
							String sdpath = modifyInfo.getUrl();
							String path = sdpath.replace("file:///", "");

							// 图片类型
							WorkFlowRequest.ReceivedAttachmentInfo attachmentInfo = SyncService.imageUrls
									.get(path);
							if (attachmentInfo == null) {
								Uri selectedImageUri = Uri.fromFile(new File(
										path));
								String fileName = UUID.randomUUID().toString()
										+ ".jpg";
								String savedFilePath = Tools
										.getWorkFlowTypeImagePath(fileName);
								String thumbFilePath = savedFilePath
										.replaceAll(".qivI", "_t.qivI");
								PhotoUpload photo_upload = new PhotoUpload(
										selectedImageUri);
								boolean prepareSuccess = Tools
										.prepareSendImage(getActivity(),
												photo_upload, savedFilePath,
												thumbFilePath, path);
								if (prepareSuccess) {
									FilesUploader filesUploader = new FilesUploader();
									FilesUploader.UploadFileInfo info = new FilesUploader.UploadFileInfo();
									info.fileName = fileName;
									info.filePath = savedFilePath;
									info.isSrc = sendOriginImage;
									info.originFilePath = path;
									if (sendOriginImage == 1)
										info.filePath = path;
									info.hasLocation = sendImageLocation;
									// Get the img gps info
									List<Float> location = Tools
											.getImageGps(path);
									if (location != null && location.size() == 2) {
										info.latitude = location.get(0)
												.toString();
										info.longitude = location.get(1)
												.toString();
									} else {
										info.latitude = "";
										info.longitude = "";
									}

									HashMap<FilesUploader.UploadFileInfo, LinkedList<String>> urlMap = filesUploader
											.uploadFile(info);
									if (urlMap != null && urlMap.size() > 0) {
										LinkedList<String> upData = urlMap
												.get(info);
										if (upData != null && upData.size() > 0) {
											String imageUrl = upData.get(0);
											attachmentInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
											attachmentInfo.setType(2);
											attachmentInfo.setUrl(imageUrl);
											attachmentInfo
													.setName(info.fileName);

											File file = new File(info.filePath);
											if (file.exists() && info.isSrc == 1) {
												attachmentInfo
														.setSrcSize(""
																+ file.length());
											}
											// 设置地理位置信息字符串
											attachmentInfo.setAddress(upData
													.get(1));
											attachmentInfo
													.setHasLocation(info.hasLocation);
											attachmentInfo
													.setLatitude(info.latitude);
											attachmentInfo
													.setLongitude(info.longitude);

											CheckSuminfo checksuminfo = new CheckSuminfo();
											checksuminfo.srcCheckSum = upData
													.get(2);
											checksuminfo.bigCheckSum = upData
													.get(3);
											checksuminfo.thumbCheckSum = upData
													.get(4);
											attachmentInfo
													.setCheckSum(checksuminfo);
										}
									}
								}
							}
							WorkFlowRequest.ReceivedAttachmentInfo receivedAttachInfo = new WorkFlowRequest.ReceivedAttachmentInfo();
							receivedAttachInfo.setName(attachmentInfo.getName());
							receivedAttachInfo.setUrl(attachmentInfo.getUrl());
							receivedAttachInfo.setType(2);
							if (!StringUtils.isEmpty(attachmentInfo
									.getSrcSize()))
								receivedAttachInfo.setSrcSize(attachmentInfo
										.getSrcSize());
							receivedAttachInfo.setOpCode(1);
							receivedAttachInfo.setHasLocation(attachmentInfo
									.getHasLocation());
							receivedAttachInfo.setLatitude(attachmentInfo
									.getLatitude());
							receivedAttachInfo.setLongitude(attachmentInfo
									.getLongitude());
							receivedAttachInfo.setAddress(attachmentInfo
									.getAddress());
							receivedAttachInfo.setCheckSum(attachmentInfo
									.getCheckSum());

							addAttachments.add(receivedAttachInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The cache is cleared only when there was input to process.
				SyncService.imageUrls.clear();
			}
			return addAttachments;
		}

		@Override
		protected void onPostExecute(Object result) {
			// This local shadows the modifySnapshot field; the field is not changed here.
			ReceivedWorkFlowEvent.WfSnapshot modifySnapshot = new ReceivedWorkFlowEvent.WfSnapshot();
			boolean modify = false;
			if (result != null) {
				@SuppressWarnings("unchecked")
				LinkedList<WorkFlowRequest.ReceivedAttachmentInfo> modifyInfo = (LinkedList<WorkFlowRequest.ReceivedAttachmentInfo>) result;
				if (modifyInfo.size() > 0) {
					modify = true;
					modifySnapshot.setAttachment(modifyInfo);
				}
			}

			LinkedList<ReceivedWorkFlow.ContentKeyValue> modifyContent = getModifyContent();
			if (modifyContent.size() > 0) {
				modify = true;
				modifySnapshot.setContent(modifyContent);
			}

			// null tells onEnterPress that neither attachments nor content changed.
			if (modify) {
				onEnterPress(modifySnapshot);
			} else
				onEnterPress(null);
		}

	}

}
