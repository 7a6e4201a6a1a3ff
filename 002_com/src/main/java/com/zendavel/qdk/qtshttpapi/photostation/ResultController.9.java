package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;
import android.os.SystemClock;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Issues photo API list and info requests for a session and reports each outcome to the listener
 * as a code: 1 with the parsed result, 6 when no XMLReader is available, 7 when the reply lacks
 * "QDocRoot", 9 when the reply status is not "0", and 8 for a null reply, an error code other than
 * 81, or any exception.
 */
public class ResultController
{
	private Context context = null;
	private boolean isTVRemoteServer = false;

	@Deprecated
	public void getFileListXML_V2(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, String mSortingBy, String mSortDirection, String dir, String mFolderHash, QBW_CommandResultController controller){

		// A cancelled controller ends the call silently, so the listener gets no code at all.
		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			// The folder path goes into a query value, so it is encoded first; for example "a b/c"
			// becomes "a+b%2Fc".
			dir = URLEncoder.encode(dir, "UTF-8");
			dir = replaceBlank(dir);
			// The command string starts at "://" and carries no scheme, so the SSL choice travels
			// separately as isSSL.
			boolean isSSL = mSession.getSSL().equals("https://");

			String command_string = String.format("://%s:%s/photo/api/list.php?t=folderItems&sid=%s&s=%s&sd=%s&p=1&dir=%s&from=gphone&h=%s&c=10000",
					mSession.getServerHost(),
					mSession.getPortInt(),
					mSession.getSid(),
					mSortingBy,
					mSortDirection,
					dir, mFolderHash);

			// Cancellation is checked again just before the blocking request, and again after it,
			// so a call cancelled while waiting reports nothing.
			if(controller != null && controller.isCancelled()){
				return;
			}

			// The last argument is true only when the session host equals QCL_Server.QTS_HOST and
			// isTVRemoteServer is set.
			String result_array[] = HelperFunction.Command_Execution(command_string, isSSL, context, 30000, controller, mSession.getServer(),
					mSession.getServerHost().equals(QCL_Server.QTS_HOST)&& isTVRemoteServer);

			if(controller != null && controller.isCancelled()){
				return;
			}

			if(result_array != null){
				// A reply is parsed only when the controller's error code is 81; any other code
				// reports 8 even if text came back.
				if(controller.getErrorCode() == 81){
					if(result_array[0] != null && result_array[0].contains("QDocRoot")){

						// getBytes() uses the platform default charset, which is UTF-8 on Android.
						ByteArrayInputStream XML_result_stream = new ByteArrayInputStream(result_array[0].getBytes());
						XMLGetListData xmlGetListData = new XMLGetListData();
						XMLHandlerListV3 xmlHandlerList = new XMLHandlerListV3();

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							if(xr != null) {
								xr.setContentHandler(xmlHandlerList);

								InputSource is = new InputSource();
								is.setByteStream(XML_result_stream);

								xr.parse(is);

								if(!xmlHandlerList.getStatus().equals("0")){
									resultEventObjectListener.executeFinished(9, null);
									return;
								}

							}else{
								resultEventObjectListener.executeFinished(6, null);
								return;
							}

							// Integer.valueOf throws NumberFormatException on a missing or
							// non-numeric count. That exception is not among the three caught
							// below, so it reaches the outer catch and reports 8.
							int folder_count = Integer.valueOf(xmlHandlerList.getFolderCount());
							int photo_count = Integer.valueOf(xmlHandlerList.getPhotoCount());
							int video_count = Integer.valueOf(xmlHandlerList.getVideoCount());
							int data_count = Integer.valueOf(xmlHandlerList.getDataCount());

							xmlGetListData.setFolderCount(folder_count);
							xmlGetListData.setPhotoCount(photo_count);
							xmlGetListData.setVideoCount(video_count);

							// A data count of 0 is replaced by the sum of the parts; for example 3
							// folders, 10 photos and 2 videos give 15.
							if (data_count == 0) {
								xmlGetListData.setDataCount(folder_count + photo_count + video_count);
							}
							else {
								xmlGetListData.setDataCount(data_count);
							}
							xmlGetListData.setAllItem(xmlHandlerList.getXMLFilelist());

						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						resultEventObjectListener.executeFinished(
								1, xmlGetListData);

					}else{
						resultEventObjectListener.executeFinished(7, null);
					}
				}else{
					resultEventObjectListener.executeFinished(8, null);
				}
			}else{
				resultEventObjectListener.executeFinished(8, null);
			}


		}catch(Exception e){
			DebugLog.log(e);
			resultEventObjectListener.executeFinished(8, null);
		}

	}

	@Deprecated
	public void getFolderViewListXML_V2(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, String share_folder, String mSortingBy, String mSortDirection, String mFolderHash, int mPageNumber, String filterMediaType, QBW_CommandResultController controller){
		
		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			boolean isSSL = mSession.getSSL().equals("https://");
			String command_string;
			String photoFilterString="";

			// An empty share folder lists from the top level; a non-empty one lists inside that
			// encoded folder.
			if(share_folder.isEmpty())
			{
				// When validNASFWversion accepts "4.1.0" against the session firmware, the top
				// level is requested as folderItems; otherwise it is requested as folders.
				if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion()))
				{
					command_string = String.format("://%s:%s/photo/api/list.php?t=folderItems&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s",
							mSession.getServerHost(),
							mSession.getPortInt(),
							mPageNumber,
							mSession.getSid(),
							mSortingBy,
							mSortDirection, mFolderHash);
				}
				else
				{
					command_string = String.format("://%s:%s/photo/api/list.php?t=folders&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s",
							mSession.getServerHost(),
							mSession.getPortInt(),
							mPageNumber,
							mSession.getSid(),
							mSortingBy,
							mSortDirection, mFolderHash);
				}

			}
			else
			{
				share_folder = replaceBlank(URLEncoder.encode(share_folder, "UTF-8"));
				command_string = String.format("://%s:%s/photo/api/list.php?t=folderItems&dir=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s",
						mSession.getServerHost(),
						mSession.getPortInt(),
						share_folder,
						mPageNumber,
						mSession.getSid(),
						mSortingBy,
						mSortDirection, mFolderHash);
			}

			// An empty filter adds no mt parameter. The value is appended without encoding, and a
			// null filter or share folder throws and reports 8.
			if(!filterMediaType.isEmpty()){
				photoFilterString = "&mt=" + filterMediaType;
			}

			command_string += photoFilterString;

			if(controller != null && controller.isCancelled()){
				return;
			}

			String result_array[] = HelperFunction.Command_Execution(command_string, isSSL, context, 30000, controller, mSession.getServer(),
					mSession.getServerHost().equals(QCL_Server.QTS_HOST)&& isTVRemoteServer);

			if(controller != null && controller.isCancelled()){
				return;
			}

			if( null !=  result_array){

				if(controller.getErrorCode() == 81){

					if(null !=  result_array[0] && result_array[0].contains("QDocRoot")){

						ByteArrayInputStream XML_result_stream = new ByteArrayInputStream(result_array[0].getBytes());
						XMLGetListData xmlGetListData = new XMLGetListData();
						XMLHandlerListV3 xmlHandlerList = new XMLHandlerListV3();

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							if(xr != null) {
								xr.setContentHandler(xmlHandlerList);

								InputSource is = new InputSource();
								is.setByteStream(XML_result_stream);

								long deb = SystemClock.uptimeMillis();
								xr.parse(is);

								if(!xmlHandlerList.getStatus().equals("0")){
									resultEventObjectListener.executeFinished(9, null);
									return;
								}

							}else{
								resultEventObjectListener.executeFinished(6, null);
								return;
							}

							int folder_count = Integer.valueOf(xmlHandlerList.getFolderCount());
							int photo_count = Integer.valueOf(xmlHandlerList.getPhotoCount());
							int video_count = Integer.valueOf(xmlHandlerList.getVideoCount());
							int data_count = Integer.valueOf(xmlHandlerList.getDataCount());

							xmlGetListData.setFolderCount(folder_count);
							xmlGetListData.setPhotoCount(photo_count);
							xmlGetListData.setVideoCount(video_count);

							// Same fallback as in getFileListXML_V2: a reported data count of 0
							// becomes folders plus photos plus videos.
							if (data_count == 0) {
								xmlGetListData.setDataCount(folder_count + photo_count + video_count);
							}
							else {
								xmlGetListData.setDataCount(data_count);
							}

							xmlGetListData.setAllItem(xmlHandlerList.getXMLFilelist());

						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						resultEventObjectListener.executeFinished(1, xmlGetListData);

					}else{
						resultEventObjectListener.executeFinished(7, null);
					}
				}else{
					resultEventObjectListener.executeFinished(8, null);
				}
			}else{
				resultEventObjectListener.executeFinished(8, null);
			}


		}catch(Exception e){
			DebugLog.log(e);
			resultEventObjectListener.executeFinished(8, null);
		}
		
	}

	/**
	 * Requests face information for pFaceID and reports 1 with the face item list only when the
	 * reply status is "0".
	 */
	public void getFaceInPhoto(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, String pFaceID, QBW_CommandResultController controller){

		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			boolean isSSL = mSession.getSSL().equals("https://");

			// pFaceID is inserted into the query as given, without encoding.
			String command_string = String.format("://%s:%s/photo/api/photo.php?a=getFaceInfo&f=%s&sid=%s",
					mSession.getServerHost(),
					mSession.getPortInt(),
					pFaceID,
					mSession.getSid());

			if(controller != null && controller.isCancelled()){
				return;
			}

			String result_array[] = HelperFunction.Command_Execution(command_string, isSSL, context, 30000, controller, mSession.getServer(),
					mSession.getServerHost().equals(QCL_Server.QTS_HOST)&& isTVRemoteServer);

			if( null !=  result_array){

				if(controller.getErrorCode() == 81){

					if(null !=  result_array[0] && result_array[0].contains("QDocRoot")){

						ByteArrayInputStream XML_result_stream = new ByteArrayInputStream(result_array[0].getBytes());
						QTSHttpQphotoAPIResult qtsHttpQphotoAPIResult = new QTSHttpQphotoAPIResult();
						XMLHandlerFaceList xmlHandlerFaceList = new XMLHandlerFaceList();

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							if(xr != null) {
								xr.setContentHandler(xmlHandlerFaceList);

								InputSource is = new InputSource();
								is.setByteStream(XML_result_stream);

								long deb = SystemClock.uptimeMillis();
								xr.parse(is);

								// Both outcomes return here, so only a parser exception falls
								// through to the code 8 below.
								if(xmlHandlerFaceList.getStatus().equals("0")){
									qtsHttpQphotoAPIResult.setXmlFaceItemList(xmlHandlerFaceList.getDataList());
									resultEventObjectListener.executeFinished(1, qtsHttpQphotoAPIResult);
									return;
								}else{
									resultEventObjectListener.executeFinished(9, null);
									return;
								}

							}else{
								resultEventObjectListener.executeFinished(6, null);
								return;
							}

						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// reached only when parsing failed
						resultEventObjectListener.executeFinished(8, null);

					}else{
						resultEventObjectListener.executeFinished(7, null);
					}
				}else{
					resultEventObjectListener.executeFinished(8, null);
				}
			}else{
				resultEventObjectListener.executeFinished(8, null);
			}


		}catch(Exception e){
			DebugLog.log(e);
			resultEventObjectListener.executeFinished(8, null);
		}

	}

	/**
	 * Fetches the camera maker list and reports 1 with it in a QTSHttpQphotoAPIResult.
	 */
	public void getCameraBrand(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController controller){

		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			boolean isSSL = mSession.getSSL().equals("https://");

			String command_string = String.format("://%s:%s/photo/api/list.php?t=maker&sid=%s",
					mSession.getServerHost(),
					mSession.getPortInt(),
					mSession.getSid());

			if(controller != null && controller.isCancelled()){
				return;
			}

			String result_array[] = HelperFunction.Command_Execution(command_string, isSSL, context, 30000, controller, mSession.getServer(),
					mSession.getServerHost().equals(QCL_Server.QTS_HOST)&& isTVRemoteServer);

			if( null !=  result_array){

				if(controller.getErrorCode() == 81){

					if(null !=  result_array[0] && result_array[0].contains("QDocRoot")){

						ByteArrayInputStream XML_result_stream = new ByteArrayInputStream(result_array[0].getBytes());
						QTSHttpQphotoAPIResult qtsHttpQphotoAPIResult = new QTSHttpQphotoAPIResult();
						XMLHandlerCameraBrand xmlHandlerCameraBrand = new XMLHandlerCameraBrand();

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							if(xr != null) {
								xr.setContentHandler(xmlHandlerCameraBrand);

								InputSource is = new InputSource();
								is.setByteStream(XML_result_stream);

								long deb = SystemClock.uptimeMillis();
								xr.parse(is);

								if(!xmlHandlerCameraBrand.getStatus().equals("0")){
									resultEventObjectListener.executeFinished(9, null);
									return;
								}

							}else{
								resultEventObjectListener.executeFinished(6, null);
								return;
							}

							qtsHttpQphotoAPIResult.setXmlCameraBrandList(xmlHandlerCameraBrand.getDataList());

						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						resultEventObjectListener.executeFinished( 1, qtsHttpQphotoAPIResult);

					}else{
						resultEventObjectListener.executeFinished( 7, null);
					}
				}else{
					resultEventObjectListener.executeFinished(8, null);
				}
			}else{
				resultEventObjectListener.executeFinished(8, null);
			}


		}catch(Exception e){
			DebugLog.log(e);
			resultEventObjectListener.executeFinished(8, null);
		}

	}

	/**
	 * Fetches the keyword list and reports 1 with the keyword strings only.
	 */
	public void getTagList(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController controller){

		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			boolean isSSL = mSession.getSSL().equals("https://");

			String command_string = String.format("://%s:%s/photo/api/list.php?t=keywords&sid=%s",
					mSession.getServerHost(),
					mSession.getPortInt(),
					mSession.getSid());

			if(controller != null && controller.isCancelled()){
				return;
			}

			String result_array[] = HelperFunction.Command_Execution(command_string, isSSL, context, 30000, controller, mSession.getServer(),
					mSession.getServerHost().equals(QCL_Server.QTS_HOST)&& isTVRemoteServer);

			if( null !=  result_array){

				if(controller.getErrorCode() == 81){

					if(null !=  result_array[0] && result_array[0].contains("QDocRoot")){

						ByteArrayInputStream XML_result_stream = new ByteArrayInputStream(result_array[0].getBytes());
						QTSHttpQphotoAPIResult qtsHttpQphotoAPIResult = new QTSHttpQphotoAPIResult();
						XMLHandleTagList xmlHandleTagList = new XMLHandleTagList();

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							if(xr != null) {
								xr.setContentHandler(xmlHandleTagList);

								InputSource is = new InputSource();
								is.setByteStream(XML_result_stream);

								long deb = SystemClock.uptimeMillis();
								xr.parse(is);

								if(!xmlHandleTagList.getStatus().equals("0")){
									resultEventObjectListener.executeFinished(9, null);
									return;
								}

							}else{
								resultEventObjectListener.executeFinished(6, null);
								return;
							}

							ArrayList<String> dataList = new ArrayList<String>();

							// The keyword of each tag item is kept, in the order the handler
							// returns them; other tag fields are dropped.
							for(XMLHandleTagList.TagItem tagItem : xmlHandleTagList.getTagList())
							{
								dataList.add(tagItem.getKeyword());
							}
							qtsHttpQphotoAPIResult.setXmlTagList(dataList);

						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						resultEventObjectListener.executeFinished(1, qtsHttpQphotoAPIResult);

					}else{
						resultEventObjectListener.executeFinished( 7, null);
					}
				}else{
					resultEventObjectListener.executeFinished(8, null);
				}
			}else{
				resultEventObjectListener.executeFinished(8, null);
			}


		}catch(Exception e){
			DebugLog.log(e);
			resultEventObjectListener.executeFinished(8, null);
		}

	}

}
