package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.qdk.qtshttpapi.util.Command;
import com.zendavel.qdk.qtshttpapi.util.Command_SSL;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, i.e. one hour; TIMEOUT is 30,000 ms and TIMEOUT_PHOTO_STATION
	 * is 300,000 ms (5 minutes).
	 */
	public static final int TIMEOUT_CONECTION = 1000 * 60 * 60;
	public static final int TIMEOUT_SOCKET = 1000 * 60 * 60;
	public static final int TIMEOUT = 1000 * 30;
	public static final int TIMEOUT_PHOTO_STATION = 300000;

	private long time_getsid = 0;
	/**
	 * The state values are distinct powers of two (1, 2, 4, 8), so they can be combined as bit
	 * flags.
	 */
	public static final int STATE_PRECONDITION_PASS = 1;
	public static final int STATE_HOSTIP_INVALID = 2;
	public static final int STATE_USERID_INVALID = 4;
	public static final int STATE_USERPWD_INVALID = 8;
	private static final String HEADER_TYPE_SET_2 = "application/xml";
	private static final String HEADER_TYPE_SET = "application/text; charset=utf-8";
	public static final String HEADER_TYPE_2 = "Accept";
	public static final String HEADER_TYPE = "Content-Type";
	private static final String ENC = "UTF-8";
	public static final String KEY_SORT_ORDER = "SortOrder";
	public static final String KEY_SORT_ITEM = "SortItem";
	public static final int METHOD_HOST = 0;
	public static final int METHOD_LOCAL = 1;
	public static final int METHOD_MYCLOUDNAS = 2;
	public static final int METHOD_DDNS = 3;
	public static final int METHOD_EXTERNAL = 4;
	public static final int METHOD_TUTK_TUNNEL = 5;
	public static final int METHOD_TUTK_TUNNEL_RETRY = 6;
	private static final int USER_ACCOUNT_STATION = 2;
	private static final int USER_ACCOUNT_SYSTEM = 1;

	private String session_id;
	private String serverUserId = "";
	private int loginAccountSetting = 1;

	private Command command;
	private Command_SSL commandSSL;
	private Context context;
	private boolean isTVRemoteServer = false;

	/**
	 * This flag is static, so setting it affects every ResultController instance.
	 */
	private static boolean isCmdExecutedOnBoxDevices = false;

	public ResultController(Context context) {
		// A null context leaves the field null; no exception is thrown here.
		if (context != null) {
			this.context = context;
		}
	}

	public void setTVRemoteServer(boolean isConnectingToTVRemoteServer){
		isTVRemoteServer = isConnectingToTVRemoteServer;
	}

	public static void setExecuteOnBoxDevices(boolean executeOnBoxDevices){
		isCmdExecutedOnBoxDevices = executeOnBoxDevices;
	}

	private boolean hasVideoResolution(String type) {
		// True only for the exact string "1"; null or empty gives false.
		return type != null && !type.isEmpty() && type.equals("1");
	}

	// bHttp true opens a plain HttpURLConnection, false an HttpsURLConnection
	@SuppressWarnings("deprecation")
	public String setRequest(String strUrl, boolean bHttp, int loginMethod, QBW_CommandResultController resultController) {
		StringBuilder stringBuilder = null;
		String line = null;
		HttpsURLConnection httpsCon = null;
		HttpURLConnection httpCon = null;
		try {
			BufferedReader bReader;
			if (!bHttp) {
                URL url;
                url = new URL(strUrl);
				httpsCon = (HttpsURLConnection) url.openConnection();
				httpsCon.setUseCaches(false);
				httpsCon.setDoOutput(false);
				httpsCon.setDoInput(true);
				httpsCon.setRequestMethod("GET");
                // Tunnel logins get 120000 ms (2 minutes) for both connect and read; all other
                // methods use TIMEOUT, 30000 ms.
                if (loginMethod == METHOD_TUTK_TUNNEL || loginMethod == METHOD_TUTK_TUNNEL_RETRY) {
                    DebugLog.log("loginMethod: " + loginMethod);
					httpsCon.setConnectTimeout(120000);
					httpsCon.setReadTimeout(120000);
                } else {
					httpsCon.setConnectTimeout(TIMEOUT);
					httpsCon.setReadTimeout(TIMEOUT);
				}

				// The connection is handed to the controller before connect() so a cancel from
				// another thread can reach it while connecting or reading; the finally block
				// clears it again on every exit path.
				if (resultController != null) {
					resultController.setHttpUrlConnection(httpsCon);
				}
				httpsCon.connect();
				bReader = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
			} else {
                URL url;
                url = new URL(strUrl);
                httpCon = (HttpURLConnection) url.openConnection();
				httpCon.setUseCaches(false);
				httpCon.setDoOutput(false);
				httpCon.setDoInput(true);
				httpCon.setRequestMethod("GET");
				if (loginMethod == METHOD_TUTK_TUNNEL || loginMethod == METHOD_TUTK_TUNNEL_RETRY) {
                    DebugLog.log("loginMethod: " + loginMethod);
					httpCon.setConnectTimeout(120000);
					httpCon.setReadTimeout(120000);
                } else {
					httpCon.setConnectTimeout(TIMEOUT);
					httpCon.setReadTimeout(TIMEOUT);
				}

				if (resultController != null) {
					resultController.setHttpUrlConnection(httpCon);
				}
				httpCon.connect();
				bReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
			}

			stringBuilder = new StringBuilder();
			while ((line = bReader.readLine()) != null) {
				// Every line, including the last, gets a trailing "\n", so the result ends with a
				// newline even if the server's body did not.
				stringBuilder.append(line + "\n");
				// Cancelling mid-read disconnects and nulls the builder, so the caller gets ""
				// rather than a partial body. Cancellation is checked only after each line
				// arrives, so a stalled read waits out the read timeout.
				if (resultController != null && resultController.isCancelled()) {
					if (!bHttp) {
						httpsCon.disconnect();
					} else {
						httpCon.disconnect();
					}
					stringBuilder = null;
					break;
				}
			}
			bReader.close();
		} catch (SocketTimeoutException me) {
			// The error code is set only if the request was not cancelled, so a cancel that aborts
			// the stream is not reported as a network failure.
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
			}
			me.printStackTrace();
		} catch (EOFException ee) {
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(4);
			}
			ee.printStackTrace();
		} catch (IOException e) {
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
			}
			e.printStackTrace();
		} finally {
			if (resultController != null) {
				resultController.setHttpUrlConnection(null);
			}
		}
		// Failure and cancellation both return ""; only the controller's error code tells them
		// apart.
		return stringBuilder != null ? stringBuilder.toString() : "";
	}

	// bHttp true opens a plain HttpURLConnection, false an HttpsURLConnection
	@SuppressWarnings("deprecation")
	public String setRequest(String strUrl, boolean bHttp, QBW_CommandResultController resultController) {
		StringBuilder stringBuilder = null;
		String line = null;
		HttpsURLConnection httpsCon = null;
		HttpURLConnection httpCon = null;
		try {
			BufferedReader bReader;
			if (!bHttp) {
				URL url;
				url = new URL(strUrl);
				httpsCon = (HttpsURLConnection) url.openConnection();
				httpsCon.setUseCaches(false);
				httpsCon.setDoOutput(false);
				httpsCon.setDoInput(true);
				httpsCon.setRequestMethod("GET");
				// This overload uses fixed short timeouts, 10 s to connect and 15 s to read,
				// regardless of login method.
				httpsCon.setConnectTimeout(10000);
				httpsCon.setReadTimeout(15000);

				if (resultController != null) {
					resultController.setHttpUrlConnection(httpsCon);
				}
				httpsCon.connect();
				bReader = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
			} else {
				URL url;
				url = new URL(strUrl);
				httpCon = (HttpURLConnection) url.openConnection();
				httpCon.setUseCaches(false);
				httpCon.setDoOutput(false);
				httpCon.setDoInput(true);
				httpCon.setRequestMethod("GET");
				httpCon.setConnectTimeout(10000);
				httpCon.setReadTimeout(15000);

				if (resultController != null) {
					resultController.setHttpUrlConnection(httpCon);
				}
				httpCon.connect();
				bReader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
			}

			stringBuilder = new StringBuilder();
			while ((line = bReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
				if (resultController != null && resultController.isCancelled()) {
                    if (!bHttp) {
                        httpsCon.disconnect();
                    } else {
                        httpCon.disconnect();
                    }
                    stringBuilder = null;
                    break;
				}
			}
			bReader.close();
		} catch (SocketTimeoutException me) {
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
			}
			me.printStackTrace();
			// A timeout returns here, but the finally block still runs and clears the registered
			// connection.
			return "";
		} catch (IOException e) {
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
			}
			e.printStackTrace();
		} finally {
			if (resultController != null) {
				resultController.setHttpUrlConnection(null);
			}
		}

		return stringBuilder != null ? stringBuilder.toString() : "";
	}

	@Deprecated
	public void searchFile(QCL_Session qclsession, ResultEventObjectListener listener, String type, String sortItem, String sortOrder, int startIndex, String keyWord, String uuid, QBW_CommandResultController resultController) {
		// The cancel check is repeated before and after the network call, so cancellation at any
		// stage skips the listener callback.
		if (resultController != null && resultController.isCancelled()) {
			return;
		}
		String usedKeyWord;
		String reEncodeKeyWord;
		SAXParserFactory fac;
		SAXParser saxParser;
		InputSource inputSource;
		String[] status;
		String xmlResult;
		try {
			reEncodeKeyWord = replaceBlank(URLEncoder.encode(keyWord, ENC));
			usedKeyWord = reEncodeKeyWord;
			boolean bSSL = (qclsession.getSSL().equals("https://")) ? true : false;
			String strUrl;
			if (type.equals("photo"))
				strUrl = String.format("://%s:%s/photo/api/list.php?t=photos&sid=%s&s=%s&sd=%s&p=%d&c=99%s&from=gphone&h=%s", qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(), sortItem, sortOrder, startIndex, usedKeyWord, uuid);
			else if (type.equals("video"))
				strUrl = String.format("://%s:%s/photo/api/list.php?t=videos&sid=%s&s=%s&sd=%s&p=%d&c=99%s&from=gphone&h=%s", qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(), sortItem, sortOrder, startIndex, usedKeyWord, uuid);
			else
				strUrl = String.format("://%s:%s/photo/api/list.php?t=albums&sid=%s&s=%s&sd=%s&p=%d&c=%d%s&from=gphone&h=%s", qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(), sortItem, sortOrder, startIndex, 99, keyWord, uuid);

			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			// The URL carries no scheme; bSSL is passed alongside it. TV remote servers also get
			// "&show_all=1". The final flag is true only when the host equals QCL_Server.QTS_HOST
			// and this is a TV remote server.
			status = HelperFunction.Command_Execution(isTVRemoteServer ? strUrl + "&show_all=1" : strUrl, bSSL, context, TIMEOUT, resultController, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			// When cancelled after the call, the method returns without invoking the listener at
			// all.
			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			if (status != null) {
				// Error code 81 after the call is treated as a completed request. The body must
				// also contain "QDocRoot" to be parsed; otherwise the listener gets 7.
				if (resultController.getErrorCode() == 81) {
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {
						xmlResult = status[0];
						ByteArrayInputStream bais = new ByteArrayInputStream(
								xmlResult.getBytes());

						XMLGetListData mXMLGetList = new XMLGetListData();
						XMLHandlerListV3 mXMLHandlerListV3 = new XMLHandlerListV3();

						try {
							fac = SAXParserFactory.newInstance();
							saxParser = fac.newSAXParser();
							XMLReader xmlReader = saxParser.getXMLReader();
							if (xmlReader == null) {
								listener.executeFinished(6, null);
								return;
							}
							xmlReader.setContentHandler(mXMLHandlerListV3);
							inputSource = new InputSource();
							inputSource.setByteStream(bais);
							xmlReader.parse(inputSource);
							// Only a status of "0" in the response fills the list; any other
							// status reports 9 with no data.
							if (mXMLHandlerListV3.getStatus().equals("0")) {
								mXMLGetList.fillItemWith(mXMLHandlerListV3);
							} else {
								listener.executeFinished(9, null);
								return;
							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Reached after the parse attempt; the listener gets 1 with the list
						// object.
						listener.executeFinished(1, mXMLGetList);
					} else {
						listener.executeFinished(7, null);
					}
				} else {
					listener.executeFinished(8, null);
				}

			} else {
				listener.executeFinished(8, null);
				return;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			// Any exception while building or sending the request, including encoding or null
			// session data, is reported as 8.
			listener.executeFinished(8, null);
		}

	}

	/**
	 * URLEncoder form-encodes spaces as "+". This turns them into "%20" for use in a query string,
	 * e.g. "my album" -> "my+album" -> "my%20album". A literal "+" in the input was already
	 * encoded as "%2B", so it is unaffected.
	 */
	public static String replaceBlank(String src) {
		if (src.contains("+")) {
			return src.replace("+", "%20");

		} else {
			return src;
		}

	}


	public void createAlbum(QCL_Session qclsession, ResultEventObjectListener listener, AlbumConfig albumConfig, QBW_CommandResultController resultController) {
		if (resultController != null && resultController.isCancelled()) {
			return;
		}

		String strUrl;
		String[] status;
		try {
			String albumName = replaceBlank(URLEncoder.encode(albumConfig.getAlbumName(), ENC));
			String albumExpire = replaceBlank(URLEncoder.encode(albumConfig.getExpire(), ENC));
			boolean bSSL = (qclsession.getSSL().equals("https://")) ? true : false;
			// Firmware passing the 4.1.0 check gets type=default with the sharing, wall and expiry
			// options. Older firmware gets type=public with only name and h.
			if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", qclsession.getFirmwareVersion())) {
				strUrl = String.format("://%s:%s/photo/api/album.php?a=createAlbum&sid=%s&type=default&name=%s&shared=%s&opened=%s&qtsWall=%s&expire=%s&from=gphone&h=%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						albumName, albumConfig.getShared(), albumConfig.getOpened(), albumConfig.getQtsWall(),
						albumExpire, albumConfig.getH());
			} else {
				strUrl = String.format("://%s:%s/photo/api/album.php?a=createAlbum&sid=%s&type=public&name=%s&h=%s&from=gphone",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						albumName, albumConfig.getH());
			}

			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			status = HelperFunction.Command_Execution(strUrl, bSSL, context, TIMEOUT, resultController, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			if (status != null) {
				if (resultController.getErrorCode() == 81) {
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {

						XMLGetAlbumData mXMLGetAlbumData = new XMLGetAlbumData();
						QCL_CommonFunctions qclcommonfunc = new QCL_CommonFunctions(status[0]);
						// The new album's id is read from the <output> tag of the response.
						String aid = qclcommonfunc.getTagValue("output");
						XMLAlbumItem albumItem = new XMLAlbumItem();
						albumItem.setiPhotoAlbumId(aid);
						mXMLGetAlbumData.setAlbumList(albumItem);

						listener.executeFinished(1, mXMLGetAlbumData);
					} else {
						// The album methods report 11, not 7, when the body lacks "QDocRoot".
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.executeFinished(8, null);
		}
	}

	public void createShareLinkAlbum(QCL_Session qclsession, ResultEventObjectListener listener, AlbumConfig albumConfig, QBW_CommandResultController resultController) {
		if (resultController != null && resultController.isCancelled()) {
			return;
		}

		String strUrl;
		String[] status;
		strUrl = "";
		try {
			String albumName = replaceBlank(URLEncoder.encode(albumConfig.getAlbumName(), ENC));
			String albumExpire = replaceBlank(URLEncoder.encode(albumConfig.getExpire(), ENC));
			boolean bSSL = (qclsession.getSSL().equals("https://")) ? true : false;
			// Only firmware passing the 4.2.0 check gets a createLink URL; otherwise strUrl stays
			// "".
			if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", qclsession.getFirmwareVersion())) {
				strUrl = String.format("://%s:%s/photo/api/album.php?a=createLink&sid=%s&type=default&name=%s&shared=%s&opened=%s&qtsWall=%s&expire=%s&from=gphone&h=%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						albumName, albumConfig.getShared(), albumConfig.getOpened(), albumConfig.getQtsWall(),
						albumExpire, albumConfig.getH());
			}
			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			status = HelperFunction.Command_Execution(strUrl, bSSL, context, TIMEOUT, resultController, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			if (status != null) {
				if (resultController.getErrorCode() == 81) {
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {

						XMLGetAlbumData mXMLGetAlbumData = new XMLGetAlbumData();
						QCL_CommonFunctions qclcommonfunc = new QCL_CommonFunctions(status[0]);
						String aid = qclcommonfunc.getTagValue("output");
						XMLAlbumItem albumItem = new XMLAlbumItem();
						albumItem.setiPhotoAlbumId(aid);
						mXMLGetAlbumData.setAlbumList(albumItem);

						listener.executeFinished(1, mXMLGetAlbumData);
					} else {
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.executeFinished(8, null);
		}
	}



	public void addPhotosToAlbum(QCL_Session qclsession, ResultEventObjectListener listener, AddMediaToAlbumConfig addMediaToAlbumConfig, String uuid, QBW_CommandResultController resultController) {
		if (resultController != null && resultController.isCancelled()) {
			return;
		}

		String strUrl;
		String[] status;
        strUrl = "";
		try {
			boolean bSSL = (qclsession.getSSL().equals("https://")) ? true : false;
			StringBuilder fString = new StringBuilder();

			// A single photo is sent as a plain f=id parameter; only lists longer than one use the
			// f[] form.
			if (addMediaToAlbumConfig.getPhotoList().size() == 1) {
				fString.append(addMediaToAlbumConfig.getPhotoList().get(0).getId());
				strUrl = String.format("://%s:%s/photo/api/photo.php?a=addToAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						addMediaToAlbumConfig.getAlbumId(), fString, uuid);

			} else if (addMediaToAlbumConfig.getPhotoList().size() > 1) {
				for (int i = 0; i < addMediaToAlbumConfig.getPhotoList().size(); i++) {
					// Multiple ids become repeated array parameters after h, e.g. ids 5 and 7 give
					// "&f[]=5&f[]=7".
					fString.append(String.format("&f[]=%s", addMediaToAlbumConfig.getPhotoList().get(i).getId()));
				}

				strUrl = String.format("://%s:%s/photo/api/photo.php?a=addToAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						addMediaToAlbumConfig.getAlbumId(), uuid, fString);
			}


			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			String strCGI = null;
			String strCommand = null;
			// The split is a regex, so "?" is escaped. The path before the first "?" and the query
			// after it are passed separately. An empty photo list leaves strUrl as "", so the
			// split has one element, indexing [1] throws, and the outer catch reports 8.
			String[] strCommandSplit = strUrl.split("\\?");
			if (strCommandSplit[0] != null) {
				strCGI = strCommandSplit[0];
			} else {
				strCGI = "";
			}

			if (strCommandSplit[1] != null) {
				strCommand = strCommandSplit[1];
			} else {
				strCommand = "";
			}

			status = Command_Execution(strCGI, strCommand, TIMEOUT, resultController, bSSL, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			if (status != null) {
				if (resultController.getErrorCode() == 81) {
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {
						listener.executeFinished(1, null);
					} else {
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}

			} else {
				listener.executeFinished(8, null);
			}


		} catch (Exception e) {
			e.printStackTrace();
			listener.executeFinished(8, null);
		}

	}

	public void addVideosToAlbum(QCL_Session qclsession, ResultEventObjectListener listener, AddMediaToAlbumConfig addMediaToAlbumConfig, String uuid, QBW_CommandResultController resultController) {
		if (resultController != null && resultController.isCancelled()) {
			return;
		}

		String strUrl;
		String[] status;
        strUrl = "";
		try {
			boolean bSSL = (qclsession.getSSL().equals("https://")) ? true : false;
			String fString = "";

			// Same single-versus-multiple rule as for photos, but it targets video.php and sends
			// the whole URL through HelperFunction.
			if (addMediaToAlbumConfig.getVideoList().size() == 1) {
				fString = addMediaToAlbumConfig.getVideoList().get(0).getId();
				strUrl = String.format("://%s:%s/photo/api/video.php?a=addToAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						addMediaToAlbumConfig.getAlbumId(), fString, uuid);

			} else if (addMediaToAlbumConfig.getVideoList().size() > 1) {
				for (int i = 0; i < addMediaToAlbumConfig.getVideoList().size(); i++) {
					fString += String.format("&f[]=%s", addMediaToAlbumConfig.getVideoList().get(i).getId());
				}

				strUrl = String.format("://%s:%s/photo/api/video.php?a=addToAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						addMediaToAlbumConfig.getAlbumId(), uuid, fString);
			}

			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			status = HelperFunction.Command_Execution(strUrl, bSSL, context, TIMEOUT, resultController, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			if (status != null) {
				if (resultController.getErrorCode() == 81) {
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {
						listener.executeFinished(1, null);
					} else {
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.executeFinished(8, null);
		}

	}
}
