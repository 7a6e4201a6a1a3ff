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
import org.apache.commons.codec.binary.Base64;
import java.util.Collections;
import java.io.InputStream;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import java.util.ArrayList;
import android.os.SystemClock;

public class ResultController {

	/**
	 * Both this and TIMEOUT_SOCKET are one hour in milliseconds: 1000 * 60 * 60 = 3,600,000. They
	 * are public, so code outside this class may read them; the methods here pass TIMEOUT or
	 * literal values to the connections instead.
	 */
	public static final int TIMEOUT_CONECTION = 1000 * 60 * 60;
	public static final int TIMEOUT_SOCKET = 1000 * 60 * 60;
	/**
	 * 30,000 ms. setRequest with a login method uses it for both the connect and the read timeout
	 * outside the tunnel methods, and searchFile, createAlbum, createShareLinkAlbum,
	 * addPhotosToAlbum and addVideosToAlbum pass it to execution; most other calls pass the same
	 * 30 seconds written as 30 * 1000 or 30000.
	 */
	public static final int TIMEOUT = 1000 * 30;
	/**
	 * 300,000 ms, which is five minutes; no method shown here passes this value.
	 */
	public static final int TIMEOUT_PHOTO_STATION = 300000;

	private long time_getsid = 0;
	/**
	 * The four STATE_ values are distinct powers of two (1, 2, 4, 8), so several results can be
	 * combined into one int with | and tested one by one with &, for example 2 | 8 = 10 marks both
	 * an invalid host and an invalid password.
	 */
	public static final int STATE_PRECONDITION_PASS = 1;
	public static final int STATE_HOSTIP_INVALID = 2;
	public static final int STATE_USERID_INVALID = 4;
	public static final int STATE_USERPWD_INVALID = 8;
	private static final String HEADER_TYPE_SET_2 = "application/xml";
	private static final String HEADER_TYPE_SET = "application/text; charset=utf-8";
	/**
	 * Header names, with HEADER_TYPE_SET and HEADER_TYPE_SET_2 holding value strings; none of the
	 * request paths shown here sets request headers itself.
	 */
	public static final String HEADER_TYPE_2 = "Accept";
	public static final String HEADER_TYPE = "Content-Type";
	/**
	 * Charset handed to URLEncoder.encode when query values are escaped; some methods pass the
	 * literal "UTF-8" instead, which names the same charset.
	 */
	private static final String ENC = "UTF-8";
	public static final String KEY_SORT_ORDER = "SortOrder";
	public static final String KEY_SORT_ITEM = "SortItem";
	/**
	 * Login method codes 0 to 6. In the shown code only setRequest reads them, and only to compare
	 * against METHOD_TUTK_TUNNEL and METHOD_TUTK_TUNNEL_RETRY, which switch both connection
	 * timeouts to 120 seconds; every other value gets TIMEOUT.
	 */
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
    /**
     * Starts as null and stays null when the constructor gets null. The value is handed to every
     * HelperFunction.Command_Execution call and to the Command and Command_SSL constructors, so
     * whatever those need from a context depends on it being set.
     */
    private Context context = null;
	/**
     * The last Command_Execution argument is true only when this flag is true and the session host
     * equals QCL_Server.QTS_HOST.
     * When true, queries carry show_all=1, and the QTS_HOST check can pass true as the last
     * execution argument.
     * When set, every list request gets &show_all=1, and the request flag for the
     * QCL_Server.QTS_HOST host is raised.
     */
    private boolean isTVRemoteServer = false;

	/**
     * This flag is static, so setting it affects every ResultController instance.
     * Static, so one value is shared by every instance and picks folderPhotos over folderItems for
     * all of them.
     */
	private static boolean isCmdExecutedOnBoxDevices = false;

	/**
	 * Keeps the Android context for all later requests made through this instance; a null argument
	 * simply leaves the field at its null default.
	 */
	public ResultController(Context context) {
		if (context != null) {
			this.context = context;
		}
	}

	/**
	 * Only calls started after this setter see the new value, because each method reads the field
	 * while it builds its URL and execution arguments.
	 */
	public void setTVRemoteServer(boolean isConnectingToTVRemoteServer){
		isTVRemoteServer = isConnectingToTVRemoteServer;
	}

	/**
	 * Only getFolderViewListXML reads this flag, and only when it is given a non-empty folder
	 * path; the V2 folder listing ignores it.
	 */
	public static void setExecuteOnBoxDevices(boolean executeOnBoxDevices){
		isCmdExecutedOnBoxDevices = executeOnBoxDevices;
	}

	/**
	 * True only for the exact string "1"; null, "" and any other text such as "0", "2" or " 1"
	 * give false. tranferGetsetlistToFileItemList uses it to turn the five resolution columns into
	 * booleans.
	 */
	private boolean hasVideoResolution(String type) {
		return type != null && !type.isEmpty() && type.equals("1");
	}

	// bHttp true opens a plain HttpURLConnection, false an HttpsURLConnection
	@SuppressWarnings("deprecation")
	public String setRequest(String strUrl, boolean bHttp, int loginMethod, QBW_CommandResultController resultController) {
		// Sends one GET for strUrl and returns the body, one "\n" after each line, or "" when no
		// stream was opened or the read was cancelled. Tunnel login methods get 120-second connect
		// and read timeouts, others TIMEOUT. The open connection is handed to resultController
		// before connect() and cleared again in finally, and the body loop asks isCancelled after
		// every line it reads.
		StringBuilder stringBuilder = null;
		String line = null;
		// Only one of the two connection variables is assigned, the one bHttp selects; finally
		// passes the matching one to releaseConnection and the other stays null.
		HttpsURLConnection httpsCon = null;
		HttpURLConnection httpCon = null;
		BufferedReader bReader = null;
		try {
			// bHttp false needs an https URL: openConnection must return an HttpsURLConnection, or
			// the cast throws ClassCastException, which none of the catches below handle, so it
			// reaches the caller after finally has run.
			if (!bHttp) {
                URL url;
                url = new URL(strUrl);
				httpsCon = (HttpsURLConnection) url.openConnection();
				// No cache and GET with input only, so every call fetches the reply from the
				// server and sends no body.
				httpsCon.setUseCaches(false);
				httpsCon.setDoOutput(false);
				httpsCon.setDoInput(true);
				httpsCon.setRequestMethod("GET");
                // Example: loginMethod 5 or 6 sets 120,000 ms for both the connect and the read
                // timeout; loginMethod 0 to 4, or any other value, sets TIMEOUT, 30,000 ms.
                if (loginMethod == METHOD_TUTK_TUNNEL || loginMethod == METHOD_TUTK_TUNNEL_RETRY) {
                    DebugLog.log("loginMethod: " + loginMethod);
					httpsCon.setConnectTimeout(120000);
					httpsCon.setReadTimeout(120000);
                } else {
					httpsCon.setConnectTimeout(TIMEOUT);
					httpsCon.setReadTimeout(TIMEOUT);
				}

				// The connection is registered before connect() so the controller holds it for the
				// whole blocking call; finally resets it to null so the controller does not keep a
				// connection that has already been released.
				if (resultController != null) {
					resultController.setHttpUrlConnection(httpsCon);
				}
				httpsCon.connect();
				// getInputStream throws an IOException for HTTP status codes of 400 and above, so
				// such replies end in the catch blocks and their bodies are not read.
				bReader = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
			} else {
                URL url;
                url = new URL(strUrl);
                // Plain-HTTP branch with the same cache, method, timeout and registration settings
                // as the HTTPS branch.
                httpCon = (HttpURLConnection) url.openConnection();
				httpCon.setUseCaches(false);
				httpCon.setDoOutput(false);
				httpCon.setDoInput(true);
				httpCon.setRequestMethod("GET");
				// Same timeout rule as the HTTPS branch: 120 seconds for the two tunnel methods,
				// TIMEOUT for every other login method.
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

			// The builder exists only once the stream is open; when connect or getInputStream
			// throws, it stays null and the method returns "".
			stringBuilder = new StringBuilder();
			while ((line = bReader.readLine()) != null) {
				// readLine strips the line ending, so "\r\n" and "\n" both come back as "\n", and
				// when at least one line was read the text ends with a newline even if the reply
				// did not.
				stringBuilder.append(line + "\n");
				// Cancellation is noticed only between lines, after readLine returns, so a read
				// that is blocked waits until data arrives or the read timeout fires. On cancel
				// the connection is dropped and the builder set to null, so "" is returned instead
				// of a partial body.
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
			// Closing here and again in releaseConnection is harmless, because a second close on a
			// BufferedReader has no effect.
			bReader.close();
		} catch (SocketTimeoutException me) {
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
			// Passes whichever connection this call opened; the reader may be null when the
			// failure happened before the stream was opened.
			releaseConnection(bReader, bHttp ? httpCon : httpsCon);
			if (resultController != null) {
				resultController.setHttpUrlConnection(null);
			}
		}
		// A cancelled read and a failure before any stream was opened both give "", so the caller
		// cannot tell them apart by the return value alone.
		return stringBuilder != null ? stringBuilder.toString() : "";
	}

	// bHttp true opens a plain HttpURLConnection, false an HttpsURLConnection
	@SuppressWarnings("deprecation")
	public String setRequest(String strUrl, boolean bHttp, QBW_CommandResultController resultController) {
		// Same GET reader as the overload above, but with fixed 10,000 ms connect and 15,000 ms
		// read timeouts whatever the login method, no separate code for an early end of stream,
		// and a timeout that returns "" at once even when lines had been read.
		StringBuilder stringBuilder = null;
		String line = null;
		HttpsURLConnection httpsCon = null;
		HttpURLConnection httpCon = null;
		BufferedReader bReader = null;
		try {
			if (!bHttp) {
				URL url;
				url = new URL(strUrl);
				// As in the other overload, bHttp false needs an https URL for the cast to
				// HttpsURLConnection to succeed.
				httpsCon = (HttpsURLConnection) url.openConnection();
				httpsCon.setUseCaches(false);
				httpsCon.setDoOutput(false);
				httpsCon.setDoInput(true);
				httpsCon.setRequestMethod("GET");
				// 10 seconds to connect and 15 seconds between reads; these are not tied to any
				// login method.
				httpsCon.setConnectTimeout(10000);
				httpsCon.setReadTimeout(15000);

				// Registered before connect() and cleared in finally, as in the overload above.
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

			// Same per-line newline and between-lines cancel rule as the overload above.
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
			// Returning "" here drops any lines already read; finally still runs before the value
			// leaves the method.
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
			}
			me.printStackTrace();
			return "";
		} catch (IOException e) {
			if (resultController != null && !resultController.isCancelled()) {
				resultController.setErrorCode(2);
			}
			e.printStackTrace();
		} finally {
			releaseConnection(bReader, bHttp ? httpCon : httpsCon);
			if (resultController != null) {
				resultController.setHttpUrlConnection(null);
			}
		}

		return stringBuilder != null ? stringBuilder.toString() : "";
	}

	/**
	 * Closes the reader, ignoring any failure, then disconnects. Either argument may be null,
	 * which happens when the URL or the connection could not be created before the exception.
	 */
	private static void releaseConnection(BufferedReader reader, HttpURLConnection connection) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Lists one page of photos, videos or albums and reports an XMLGetListData. type "photo"
	 * selects t=photos, "video" selects t=videos, and every other value, including null-safe text
	 * like "album", selects t=albums; startIndex fills p and the page size is fixed at 99.
	 */
	@Deprecated
	public void searchFile(QCL_Session qclsession, ResultEventObjectListener listener, String type, String sortItem, String sortOrder, int startIndex, String keyWord, String uuid, QBW_CommandResultController resultController) {
		// A controller already cancelled ends the call before any URL is built, and no listener
		// callback happens.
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
			// URLEncoder turns spaces into '+', and replaceBlank rewrites those as %20, so "blue
			// sky" becomes "blue%20sky". A null keyWord throws here and the catch below reports 8.
			reEncodeKeyWord = replaceBlank(URLEncoder.encode(keyWord, ENC));
			usedKeyWord = reEncodeKeyWord;
			boolean bSSL = (qclsession.getSSL().equals("https://")) ? true : false;
			String strUrl;
			// Every URL here starts with "://" and carries no scheme of its own; the SSL choice
			// travels separately as bSSL to Command_Execution. The albums branch inserts keyWord
			// as given rather than the encoded copy.
			if (type.equals("photo"))
				strUrl = String.format("://%s:%s/photo/api/list.php?t=photos&sid=%s&s=%s&sd=%s&p=%d&c=99%s&from=gphone&h=%s", qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(), sortItem, sortOrder, startIndex, usedKeyWord, uuid);
			else if (type.equals("video"))
				strUrl = String.format("://%s:%s/photo/api/list.php?t=videos&sid=%s&s=%s&sd=%s&p=%d&c=99%s&from=gphone&h=%s", qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(), sortItem, sortOrder, startIndex, usedKeyWord, uuid);
			else
				strUrl = String.format("://%s:%s/photo/api/list.php?t=albums&sid=%s&s=%s&sd=%s&p=%d&c=%d%s&from=gphone&h=%s", qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(), sortItem, sortOrder, startIndex, 99, keyWord, uuid);

			// Checking again before the request lets a cancel that arrived while the URL was built
			// end the call without a network round trip.
			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			// The request uses TIMEOUT, 30 seconds; the first element of the returned array is the
			// reply body read below.
			status = HelperFunction.Command_Execution(isTVRemoteServer ? strUrl + "&show_all=1" : strUrl, bSSL, context, TIMEOUT, resultController, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			// A cancel that arrives during the request also ends the call silently, even if a
			// reply came back.
			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			if (status != null) {
				// resultController is read here without a null check, so a null controller throws
				// and the outer catch reports 8. Only code 81 leads on to parsing; any other code
				// gives 8.
				if (resultController.getErrorCode() == 81) {
					// The body must contain the QDocRoot marker; a body without it gives 7 and is
					// never parsed.
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {
						xmlResult = status[0];
						// getBytes uses the platform default charset, which is UTF-8 on Android,
						// and the SAX parser then reads the encoding from the bytes and the XML
						// declaration.
						ByteArrayInputStream bais = new ByteArrayInputStream(
								xmlResult.getBytes());

						XMLGetListData mXMLGetList = new XMLGetListData();
						XMLHandlerListV3 mXMLHandlerListV3 = new XMLHandlerListV3();

						try {
							fac = SAXParserFactory.newInstance();
							saxParser = fac.newSAXParser();
							XMLReader xmlReader = saxParser.getXMLReader();
							// A parser that returns no reader gives 6 before anything is parsed.
							if (xmlReader == null) {
								listener.executeFinished(6, null);
								return;
							}
							xmlReader.setContentHandler(mXMLHandlerListV3);
							inputSource = new InputSource();
							inputSource.setByteStream(bais);
							xmlReader.parse(inputSource);
							// The handler's status must be exactly "0"; any other value, including
							// one the handler never set to "0", gives 9 and no list.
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
						listener.executeFinished(1, mXMLGetList);
					} else {
						listener.executeFinished(7, null);
					}
				} else {
					listener.executeFinished(8, null);
				}

			} else {
				// A null reply from execution gives 8.
				listener.executeFinished(8, null);
				return;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			listener.executeFinished(8, null);
		}

	}

	/**
	 * Replaces every '+' with "%20" and returns the same string object when there is none.
	 * Example: URLEncoder gives "a+b" for "a b", so the result is "a%20b"; a literal plus in the
	 * input was already encoded as %2B and is left alone. A null src throws NullPointerException.
	 */
	public static String replaceBlank(String src) {
		if (src.contains("+")) {
			return src.replace("+", "%20");

		} else {
			return src;
		}

	}


	/**
	 * Creates an album and reports an XMLGetAlbumData holding one XMLAlbumItem whose id is taken
	 * from the output tag of the reply; a reply without QDocRoot gives 11, other failures 8.
	 */
	public void createAlbum(QCL_Session qclsession, ResultEventObjectListener listener, AlbumConfig albumConfig, QBW_CommandResultController resultController) {
		if (resultController != null && resultController.isCancelled()) {
			return;
		}

		String strUrl;
		String[] status;
		try {
			// Name and expiry are URL-encoded with spaces as %20; the shared, opened, wall and h
			// values from the config go into the URL as given, so they must already be URL-safe.
			String albumName = replaceBlank(URLEncoder.encode(albumConfig.getAlbumName(), ENC));
			String albumExpire = replaceBlank(URLEncoder.encode(albumConfig.getExpire(), ENC));
			boolean bSSL = (qclsession.getSSL().equals("https://")) ? true : false;
			// When validNASFWversion accepts the session firmware against "4.1.0", the full
			// type=default request with shared, opened, qtsWall and expire is sent; otherwise a
			// short type=public request carrying only the name and h.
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

			// A cancel during URL building ends the call before any request.
			if (resultController != null && resultController.isCancelled()) {
				return;
			}
			// Same 30-second TIMEOUT and host check as the list calls; the reply's first element
			// is the body read below.
			status = HelperFunction.Command_Execution(strUrl, bSSL, context, TIMEOUT, resultController, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			if (status != null) {
				// getErrorCode needs a non-null controller; a null one throws into the catch and 8
				// is reported.
				if (resultController.getErrorCode() == 81) {
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {

						XMLGetAlbumData mXMLGetAlbumData = new XMLGetAlbumData();
						// The body is searched for the output tag with QCL_CommonFunctions instead
						// of a SAX handler, and only the id is copied; the item's other fields
						// keep their defaults.
						QCL_CommonFunctions qclcommonfunc = new QCL_CommonFunctions(status[0]);
						String aid = qclcommonfunc.getTagValue("output");
						XMLAlbumItem albumItem = new XMLAlbumItem();
						albumItem.setiPhotoAlbumId(aid);
						mXMLGetAlbumData.setAlbumList(albumItem);

						listener.executeFinished(1, mXMLGetAlbumData);
					} else {
						// A body without QDocRoot gives 11 here, not the 7 that the list calls
						// use.
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}
		} catch (Exception e) {
			// Any runtime failure, such as a null config value reaching URLEncoder, ends here with
			// 8.
			e.printStackTrace();
			listener.executeFinished(8, null);
		}
	}

	/**
	 * Same request and reply handling as createAlbum, but with a=createLink and only for firmware
	 * that passes the "4.2.0" check. strUrl starts as "" and is filled only inside that branch.
	 */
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
			// The link form carries the same sharing, open, wall and expiry fields as the 4.1.0
			// form of createAlbum.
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
				// As elsewhere, a null controller throws here and the catch reports 8.
				if (resultController.getErrorCode() == 81) {
					if (status[0] != null
							&& status[0].contains("QDocRoot")) {

						// The new link's id is read from the output tag and wrapped in a
						// single-item XMLGetAlbumData, exactly as in createAlbum.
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



	/**
	 * Adds photos to an album and reports 1 with no data on success, 11 for a body without
	 * QDocRoot and 8 otherwise. Unlike the other calls it sends a POST through this class's
	 * Command_Execution, with the query string as the request body.
	 */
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

			// One photo goes into a plain f=id parameter; two or more become &f[]=id pairs
			// appended after h, so ids 7 and 9 add "&f[]=7&f[]=9" to the end of the URL.
			if (addMediaToAlbumConfig.getPhotoList().size() == 1) {
				fString.append(addMediaToAlbumConfig.getPhotoList().get(0).getId());
				strUrl = String.format("://%s:%s/photo/api/photo.php?a=addToAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						addMediaToAlbumConfig.getAlbumId(), fString, uuid);

			} else if (addMediaToAlbumConfig.getPhotoList().size() > 1) {
				for (int i = 0; i < addMediaToAlbumConfig.getPhotoList().size(); i++) {
					fString.append(String.format("&f[]=%s", addMediaToAlbumConfig.getPhotoList().get(i).getId()));
				}

				strUrl = String.format("://%s:%s/photo/api/photo.php?a=addToAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
						qclsession.getServerHost(), qclsession.getPortInt(), qclsession.getSid(),
						addMediaToAlbumConfig.getAlbumId(), uuid, fString);
			}


			// A cancel during URL building ends the call before the POST.
			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			String strCGI = null;
			String strCommand = null;
			// Splitting at '?' separates the endpoint from its query:
			// "://host:8080/photo/api/photo.php?a=addToAlbum&sid=..." gives the path before the
			// mark and "a=addToAlbum&sid=..." after it. An empty photo list leaves strUrl "", the
			// split yields one element, index 1 throws, and the catch reports 8.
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

			// POST form of execution: strCommand travels as the body to the path in strCGI, using
			// TIMEOUT and the TV-remote host check as the last argument.
			status = Command_Execution(strCGI, strCommand, TIMEOUT, resultController, bSSL, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			if (status != null) {
				// getErrorCode needs a non-null controller; a null one throws and the catch
				// reports 8.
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

	/**
	 * Video counterpart of addPhotosToAlbum on video.php, with the same 1, 11 and 8 outcomes, but
	 * it sends the full URL through HelperFunction.Command_Execution instead of splitting it for a
	 * POST.
	 */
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

			// One id uses f=id; more ids become &f[]=id pairs appended after h, for example
			// "&f[]=4&f[]=5" for ids 4 and 5.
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
			// Sent as a single URL with TIMEOUT; unlike the photo variant the query is not moved
			// into a request body.
			status = HelperFunction.Command_Execution(strUrl, bSSL, context, TIMEOUT, resultController, qclsession.getServer(), qclsession.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

			if (resultController != null && resultController.isCancelled()) {
				return;
			}

			if (status != null) {
				// A null controller throws here and the catch reports 8.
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

    
    /**
     * Removes photos from an album; command fills h. A body with QDocRoot gives 1, a body without
     * it 11, and every other failure 8.
     */
    public void deletePhotosFromAlbum(QCL_Session session, ResultEventObjectListener resultEvent, AddMediaToAlbumConfig addPhotoConfig, String command, QBW_CommandResultController resultController){
        String request = "";
        StringBuilder photo_ids = new StringBuilder();
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        try{
            boolean isHttps = session.getSSL().equals("https://")?true:false;
            // The one-photo form sends f=id; the many-photo form appends &f[]=id for each id after
            // h.
            if(addPhotoConfig.getPhotoList().size() == 1)
                request = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addPhotoConfig.getAlbumId(),
                        addPhotoConfig.getPhotoList().get(0).getId(),
                        command);
            else if(addPhotoConfig.getPhotoList().size() > 1){
                StringBuilder temp_photo_ids;
                for(int i = 0; i < addPhotoConfig.getPhotoList().size(); i++){
                    // Each pass copies the ids gathered so far into a new builder and appends one
                    // pair, so the final text equals a single builder appended in the loop, e.g.
                    // "&f[]=3&f[]=4" for ids 3 and 4.
                    temp_photo_ids = new StringBuilder(photo_ids);
                    photo_ids = temp_photo_ids.append(String.format("&f[]=%s",addPhotoConfig.getPhotoList().get(i).getId()));
                }
                request = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addPhotoConfig.getAlbumId(),
                        command,
                        photo_ids.toString());
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }            
            // 30 * 1000 is the same 30,000 ms as TIMEOUT.
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context, 30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }            
            if (String_Result != null){
                // getErrorCode needs a non-null controller; a null one throws and the catch
                // reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(11, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }   
        }
        catch(Exception e){
            e.printStackTrace();
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Video counterpart of deletePhotosFromAlbum on video.php, with the same f or f[] forms and
     * the same 1, 11 and 8 outcomes.
     */
    public void deleteVideosFromAlbum(QCL_Session session, ResultEventObjectListener resultEvent, AddMediaToAlbumConfig addVideoConfig, String command, QBW_CommandResultController resultController){
        String request = "";
        StringBuilder video_ids = new StringBuilder();
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        try{
            boolean isHttps = session.getSSL().equals("https://")?true:false;
            // An empty video list matches neither branch and leaves request as "".
            if(addVideoConfig.getVideoList().size() == 1)
                request = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addVideoConfig.getAlbumId(),
                        addVideoConfig.getVideoList().get(0).getId(),
                        command);
            else if(addVideoConfig.getVideoList().size() > 1){
                StringBuilder temp_video_ids;
                for(int i = 0; i < addVideoConfig.getVideoList().size(); i++){
                    // Same copy-then-append accumulation as for photos; the result is one &f[]=id
                    // pair per video in list order.
                    temp_video_ids = new StringBuilder(video_ids);
                    video_ids = temp_video_ids.append(String.format("&f[]=%s",addVideoConfig.getVideoList().get(i).getId()));
                }
                request = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        addVideoConfig.getAlbumId(),
                        command,
                        video_ids.toString());
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }            
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context, 30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(11, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            e.printStackTrace();
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets the rating of one item: type 0 goes to photo.php, any other type to video.php, with
     * rate sent as given. Unlike the album calls, a body without QDocRoot gives 8 rather than 11.
     */
    @Deprecated
    public void editRating(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String rate, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // getSSL runs before the try, so a null session throws to the caller instead of being
        // reported as 8.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        rate,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        rate,
                        command);
            }
            // A cancel during URL building ends the call before any request.
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // getErrorCode needs a non-null controller; a null one throws into the catch and 8
                // is reported.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets the comment text of one photo (type 0) or video (other types); the text is encoded
     * before it goes into the comment parameter, and outcomes are 1 for a body with QDocRoot and 8
     * otherwise.
     */
    @Deprecated
    public void editDescription(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String description, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // As in editRating, a null session throws here, outside the try.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            // Example: "nice day" becomes "nice%20day" and "a&b" becomes "a%26b", so the text
            // cannot break the query; a null description throws inside the try and gives 8.
            description = replaceBlank(URLEncoder.encode(description, "UTF-8"));
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        description,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        description,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets the keyword of one photo (type 0) or video (other types); the tag is encoded the same
     * way as the description in editDescription.
     */
    @Deprecated
    public void editTag(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String tag, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            // Encoding turns spaces into %20 and reserved characters into % escapes, e.g. "red
            // car" becomes "red%20car".
            tag = replaceBlank(URLEncoder.encode(tag, "UTF-8"));
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        tag,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        tag,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets the color label of one photo (type 0) or video (other types); lebel_code goes into the
     * color parameter without encoding, so it must already be URL-safe.
     */
    @Deprecated
    public void editColorLabel(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String lebel_code, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // A null session throws here, before the try, and reaches the caller.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        lebel_code,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        lebel_code,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sets the title of one photo (type 0) or video (other types), encoding it first; outcomes are
     * 1 for a body with QDocRoot and 8 otherwise.
     */
    @Deprecated
    public void editTitle(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String title, int type, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            // Example: "My Trip" becomes "My%20Trip"; a null title throws inside the try and gives
            // 8.
            title = replaceBlank(URLEncoder.encode(title, "UTF-8"));
            if(type == 0){
                request =  String.format("://%s:%s/photo/api/photo.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        title,
                        command);
            }
            else {
                request =  String.format("://%s:%s/photo/api/video.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id,
                        title,
                        command);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sends a=trash for one photo id, with command as h; deleteVideo is the video.php twin. A body
     * with QDocRoot gives 1, every other outcome 8.
     */
    public void deleteFile(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        // A null session throws here, outside the try, and reaches the caller.
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = String.format("://%s:%s/photo/api/photo.php?a=trash&sid=%s&f=%s&from=gphone&h=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    photo_id,
                    command);
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }

    }

    /**
     * Sends a=trash for one video id to video.php, with the same outcomes as deleteFile.
     */
    public void deleteVideo(QCL_Session session, ResultEventObjectListener resultEvent, String photo_id, String command, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = String.format("://%s:%s/photo/api/video.php?a=trash&sid=%s&f=%s&from=gphone&h=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    photo_id,
                    command);
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }

    }

    /**
     * Sends a=cleanFile for one item and, unlike the trash calls, no h parameter; type 0 targets
     * photo.php and every other value video.php.
     */
    public void cleanFile(QCL_Session session, ResultEventObjectListener resultEvent, int type, String photo_id, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request = String.format("://%s:%s/photo/api/photo.php?a=cleanFile&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            else {
                request = String.format("://%s:%s/photo/api/video.php?a=cleanFile&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sends a=recover for one item, also without h; type 0 targets photo.php and every other value
     * video.php.
     */
    public void recoverFile(QCL_Session session, ResultEventObjectListener resultEvent, int type, String photo_id, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";
            if(type == 0){
                request = String.format("://%s:%s/photo/api/photo.php?a=recover&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            else {
                request = String.format("://%s:%s/photo/api/video.php?a=recover&sid=%s&f=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        photo_id);
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

    /**
     * Sends a=cleanAll with no item id and no h; type 0 targets photo.php and every other value
     * video.php.
     */
    public void cleanAllFile(QCL_Session session, ResultEventObjectListener resultEvent, int type, QBW_CommandResultController resultController){
        if(resultController!=null && resultController.isCancelled()){
            return;
        }
        boolean isHttps = session.getSSL().equals("https://")?true:false;
        try{
            String request = "";

            if(type == 0){
                request = String.format("://%s:%s/photo/api/photo.php?a=cleanAll&sid=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid());
            }
            else {
                request = String.format("://%s:%s/photo/api/video.php?a=cleanAll&sid=%s&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid());
            }
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            String[] String_Result = HelperFunction.Command_Execution(request, isHttps, context,30 * 1000, resultController, session.getServer(), ((session.getServerHost().equals(QCL_Server.QTS_HOST)) && isTVRemoteServer));
            if(resultController!=null && resultController.isCancelled()){
                return;
            }
            if (String_Result != null){
                // A null controller throws here and the catch reports 8.
                if (resultController.getErrorCode() == 81){
                    if (String_Result[0] != null && String_Result[0].contains("QDocRoot")){
                        resultEvent.executeFinished(1, null);
                    }
                    else{
                        resultEvent.executeFinished(8, null);
                    }
                }
                else{
                    resultEvent.executeFinished(8, null);
                }
            }
            else{
                resultEvent.executeFinished(8, null);
            }
        }
        catch(Exception e){
            DebugLog.log(e);
            resultEvent.executeFinished(8, null);
        }
    }

	/**
	 * Removes one photo from an album with a single f parameter, and sessionKey fills h. A body
	 * with QDocRoot gives 1; a null reply, a null body, a body without the marker or a code other
	 * than 81 all give 8.
	 */
	public void removeFileFromAlbum(QCL_Session session, ResultEventObjectListener eventListener, String fileId, String albumId, String sessionKey, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}
		boolean isSSL = false;
		if(session.getSSL().equals("https://"))
		{
			isSSL = true;
		}
		try
		{
			String destUrl = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&f=%s&album=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), fileId, albumId, sessionKey);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return;
				}
			}	
			
			// Uses the same 30,000 ms timeout as the other calls and the TV-remote host check as
			// the last argument.
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return;
				}
			}
			if(result == null)
			{
                eventListener.executeFinished(8,null);
				return;
			}
			// Reached only with a non-null result; the controller must be non-null here as well,
			// otherwise the catch reports 8.
			if(cmdResultController.getErrorCode() == 81)
			{
				if(result[0] != null)
				{
					if(result[0].contains("QDocRoot"))
					{
                        eventListener.executeFinished(1,null);
					}
					else
					{
                        eventListener.executeFinished(8,null);
					}
				}
				else
				{
                    eventListener.executeFinished(8,null);
				}
			}
			else
			{
                eventListener.executeFinished(8,null);
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
            eventListener.executeFinished(8,null);
		}
	}

	/**
	 * Video counterpart of removeFileFromAlbum on video.php, with the same single f parameter and
	 * the same 1 or 8 outcomes.
	 */
	public void removeVideoFromAlbum(QCL_Session session, ResultEventObjectListener eventListener, String fileId, String albumId, String sessionKey, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}
		boolean isSSL = false;
		if(session.getSSL().equals("https://"))
		{
			isSSL = true;
		}
		try
		{
			String destUrl = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&f=%s&album=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), fileId, albumId, sessionKey);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return;
				}
			}	
			
			// The same 30-second timeout and host check as for photos.
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return;
				}
			}
			if(result == null)
			{
                eventListener.executeFinished(8,null);
				return;
			}
			// The controller must be non-null here, otherwise the catch reports 8.
			if(cmdResultController.getErrorCode() == 81)
			{
				if(result[0] != null)
				{
					if(result[0].contains("QDocRoot"))
					{
                        eventListener.executeFinished(1,null);
					}
					else
					{
                        eventListener.executeFinished(8,null);
					}
				}
				else
				{
                    eventListener.executeFinished(8,null);
				}
			}
			else
			{
                eventListener.executeFinished(8,null);
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
            eventListener.executeFinished(8,null);
		}
	}

    /**
     * Removes an album, or a face group when listType is "faces"; a body with QDocRoot gives 1 and
     * every other outcome 8.
     */
    public void removeAlbum(QCL_Session session, ResultEventObjectListener eventListener, String albumId, String listType, String sessionKey, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}
		boolean isSSL = false;
		if(session.getSSL().equals("https://"))
		{
			isSSL = true;
		}
		try
		{
			String destUrl;
			// "faces" sends a=removeFace with the id in f and neither from nor h; every other
			// value, including null since the literal is the receiver, sends a=removeAlbum with
			// sessionKey as h.
			if("faces".equals(listType))
				destUrl = String.format("://%s:%s/photo/api/album.php?a=removeFace&sid=%s&f=%s", session.getServerHost(), session.getPortInt(), session.getSid(), albumId);
			else
				destUrl = String.format("://%s:%s/photo/api/album.php?a=removeAlbum&sid=%s&f=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), albumId, sessionKey);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return;
				}
			}	
			
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return;
				}
			}
			if(result == null)
			{
                eventListener.executeFinished(8,null);
				return;
			}
			// The controller must be non-null here, otherwise the catch reports 8.
			if(cmdResultController.getErrorCode() == 81)
			{
				if(result[0] != null)
				{
					if(result[0].contains("QDocRoot"))
					{
						eventListener.executeFinished(1,null);
					}
					else
					{
                        eventListener.executeFinished(8,null);
					}
				}
				else
				{
					eventListener.executeFinished(8,null);
				}
			}
			else
			{
				eventListener.executeFinished(8,null);
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			eventListener.executeFinished(8,null);
		}
	}

	/**
	 * Lists one page of 99 videos and reports an XMLGetListData. The request and the reply
	 * handling sit outside any catch-all, so a null controller at getErrorCode or a null body
	 * throws to the caller instead of being reported.
	 */
	@Deprecated
    public void getAllVideoListXML(QCL_Session session, ResultEventObjectListener eventListener, String sortField, String sortSN, String hotsFolderCommand, String sessionKey, int currentPage, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}
		boolean isSSL = false;
		if(session.getSSL().equals("https://"))
		{
			isSSL = true;
		}
		int pageSize = 99;
        // hotsFolderCommand lands right after from=gphone with no separator, so it must be empty
        // or begin with '&'. The logged prefix stops before &sid=, e.g.
        // "://host:8080/photo/api/list.php?t=videos&p=2".
        String destUrl = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), sortField, sortSN, pageSize, hotsFolderCommand, sessionKey);
		
		// session id and key are left out of the log
		DebugLog.log("getVideoListXML destUrl:" + destUrl.substring(0, destUrl.indexOf("&sid=")));
        // show_all is appended after the log line, so it never appears in the log.
        if (isTVRemoteServer)
            destUrl += "&show_all=1";

		String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
		if (cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}	
		
		if(result == null)
		{
			eventListener.executeFinished(8,null);
			return;
		}
		// This call parses without the QDocRoot check that most list calls make, and a code other
		// than 81 gives 7 here rather than 8.
		if(cmdResultController.getErrorCode() == 81)
		{
			// result[0] is used directly; a null body throws NullPointerException to the caller.
			ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
			
			XMLGetListData xmlVideoListData = new XMLGetListData();
			XMLHandlerListV3 xmlHandler= new XMLHandlerListV3();
			try 
			{
				XMLReader xmlReader = null;
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
	            xmlReader = sp.getXMLReader();
	            // A null reader gives 6 and nothing is parsed.
	            if(xmlReader == null)
	            {
	            	eventListener.executeFinished(6, null);
	            	return;
	            }
	            xmlReader.setContentHandler(xmlHandler);
	            InputSource inStream = new InputSource();
	            inStream.setByteStream(bais);
	            xmlReader.parse(inStream);
	            
	            String status = xmlHandler.getStatus();
	            // Status must be exactly "0"; any other value gives 9.
	            if(status.equals("0") == false)
	            {
	            	eventListener.executeFinished(9,null);
	            	return;
	            }
	            
	            xmlVideoListData.fillItemWith(xmlHandler);
			} 
			catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			} catch (SAXException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}

			// Also reached after a caught parser exception, so 1 may come with an empty or partly
			// filled list.
			eventListener.executeFinished(1,xmlVideoListData);
		}
		else
		{
			eventListener.executeFinished(7,null);
		}
		return;
	}

	/**
	 * Same flow as getAllVideoListXML with t=allMedia: page of 99, raw hotsFolderCommand after
	 * from=gphone, 7 for a code other than 81, and exceptions from a null controller or body
	 * reaching the caller.
	 */
	@Deprecated
	public void getAllMediaListXML(QCL_Session session, ResultEventObjectListener eventListener, String sortField, String sortSN, String hotsFolderCommand, String sessionKey, int currentPage, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}
		boolean isSSL = false;
		if(session.getSSL().equals("https://"))
		{
			isSSL = true;
		}
		int pageSize = 99;
		// Example with page 1, field "name", direction "ASC" and an empty hotsFolderCommand:
		// "://host:port/photo/api/list.php?t=allMedia&p=1&sid=...&s=name&sd=ASC&c=99&from=gphone&h=key".
		String destUrl = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), sortField, sortSN, pageSize, hotsFolderCommand, sessionKey);

		// session id and key are left out of the log
		DebugLog.log("getVideoListXML destUrl:" + destUrl.substring(0, destUrl.indexOf("&sid=")));
        if (isTVRemoteServer)
            destUrl += "&show_all=1";

		String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
		if (cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}	

		if(result == null)
		{
			eventListener.executeFinished(8,null);
			return;
		}
		// Code 81 leads straight to parsing without a QDocRoot check; other codes give 7.
		if(cmdResultController.getErrorCode() == 81)
		{
			// A null body throws NullPointerException to the caller.
			ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());

			XMLGetListData xmlVideoListData = new XMLGetListData();
			XMLHandlerListV3 xmlHandler= new XMLHandlerListV3();
			try
			{
				XMLReader xmlReader = null;
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xmlReader = sp.getXMLReader();
				if(xmlReader == null)
				{
					eventListener.executeFinished(6, null);
					return;
				}
				xmlReader.setContentHandler(xmlHandler);
				InputSource inStream = new InputSource();
				inStream.setByteStream(bais);
				xmlReader.parse(inStream);

				String status = xmlHandler.getStatus();
				if(status.equals("0") == false)
				{
					eventListener.executeFinished(9,null);
					return;
				}

				xmlVideoListData.fillItemWith(xmlHandler);
			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			} catch (SAXException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			// Reached after a caught parser exception too, with a possibly empty list.
			eventListener.executeFinished(1,xmlVideoListData);
		}
		else
		{
			eventListener.executeFinished(7,null);
		}
		return;
	}

	/**
	 * @param listType 0 : photo list, 1 : video list ,others : all media list
	 */
	@Deprecated
	public void getAllRecentlyListXML(QCL_Session session, ResultEventObjectListener eventListener, int listType, String albumId, String sortField, String sortSN, String hotsFolderCommand, String sessionKey, int currentPage, int itemPerPage, QBW_CommandResultController cmdResultController)
	{
		// Lists one page of the album in albumId with a caller-chosen page size; it has the same
		// cancellation, raw hotsFolderCommand and 7-on-other-code rules as getAllVideoListXML, and
		// no log line.
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}
		boolean isSSL = false;
		if(session.getSSL().equals("https://"))
		{
			isSSL = true;
		}
		// itemPerPage is used as given for c, while the other list calls fix it at 99.
		int pageSize = itemPerPage;
		String destUrl = null;
		if(listType == 0)
		{
			destUrl = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), albumId, currentPage, session.getSid(), sortField, sortSN, pageSize, hotsFolderCommand, sessionKey);
		}
		else if(listType == 1)
		{
			destUrl = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), albumId, currentPage, session.getSid(), sortField, sortSN, pageSize, hotsFolderCommand, sessionKey);
		}
		else
		{
			destUrl = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), albumId, currentPage, session.getSid(), sortField, sortSN, pageSize, hotsFolderCommand, sessionKey);
		}
        // show_all is added last, after h.
        if (isTVRemoteServer)
            destUrl += "&show_all=1";
		
		String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
		if (cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}	
		
		if(result == null)
		{
			eventListener.executeFinished(8,null);
			return;
		}
		// A null controller throws at this call and reaches the caller, since this method has no
		// catch-all.
		if(cmdResultController.getErrorCode() == 81)
		{
			
			// A null body throws here and also reaches the caller.
			ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
			
			XMLGetListData xmlVideoListData = new XMLGetListData();
			XMLHandlerListV3 xmlHandler= new XMLHandlerListV3();
			try 
			{
				XMLReader xmlReader = null;
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
	            xmlReader = sp.getXMLReader();
	            if(xmlReader == null)
	            {
	            	eventListener.executeFinished(6, null);
	            	return;
	            }
	            xmlReader.setContentHandler(xmlHandler);
	            InputSource inStream = new InputSource();
	            inStream.setByteStream(bais);
	            xmlReader.parse(inStream);
	            
	            String status = xmlHandler.getStatus();
	            if(status.equals("0") == false)
	            {
	            	eventListener.executeFinished(9,null);
	            	return;
	            }
	            
	            xmlVideoListData.fillItemWith(xmlHandler);
			} 
			catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			} 
			catch (SAXException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}

			// Reached after a caught parser exception too, with a possibly empty list.
			eventListener.executeFinished(1,xmlVideoListData);
		}
		else
		{
			eventListener.executeFinished(7,null);
		}
		return;
	}
	
	/**
	 * Lists one page of 99 trashed items with t=trash; cancellation, logging and error handling
	 * match getAllVideoListXML, including 7 for a code other than 81.
	 */
	@Deprecated
	public void getTrashListXML(QCL_Session session, ResultEventObjectListener eventListener, String sortField, String sortSN, String hotsFolderCommand, String sessionKey, int currentPage, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}	
		boolean isSSL = false;
		if(session.getSSL().equals("https://"))
		{
			isSSL = true;
		}
		int pageSize = 99;
		// hotsFolderCommand again goes right after from=gphone, so it must be empty or start with
		// '&'.
		String destUrl = String.format("://%s:%s/photo/api/list.php?t=trash&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), sortField, sortSN, pageSize, hotsFolderCommand, sessionKey);

		// session id and key are left out of the log
		DebugLog.log("getVideoListXML destUrl:" + destUrl.substring(0, destUrl.indexOf("&sid=")));
        if (isTVRemoteServer)
            destUrl += "&show_all=1";

		String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
		if (cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return;
			}
		}	
		
		if(result == null)
		{
            eventListener.executeFinished(8, null);
			return;
		}
		// Parsing starts without a QDocRoot check; a null controller or a null body throws to the
		// caller.
		if(cmdResultController.getErrorCode() == 81)
		{
			
			ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
			
			XMLGetListData xmlVideoListData = new XMLGetListData();
			XMLHandlerListV3 xmlHandler= new XMLHandlerListV3();
			try 
			{
				XMLReader xmlReader = null;
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
	            xmlReader = sp.getXMLReader();
	            if(xmlReader == null)
	            {
                    eventListener.executeFinished(6, null);
	            	return;
	            }
	            xmlReader.setContentHandler(xmlHandler);
	            InputSource inStream = new InputSource();
	            inStream.setByteStream(bais);
	            xmlReader.parse(inStream);
	            
	            String status = xmlHandler.getStatus();
	            if(status.equals("0") == false)
	            {
                    eventListener.executeFinished(9,null);
	            	return;
	            }
	            
	            xmlVideoListData.fillItemWith(xmlHandler);
			} 
			catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			} catch (SAXException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}

            // Reached after a caught parser exception too, with a possibly empty list.
            eventListener.executeFinished(1, xmlVideoListData);
		}
		else
		{
            eventListener.executeFinished(7, null);
		}
		return;
	}

    /**
     * Queries the /photostation auth_api.php endpoint and returns the first auth value of the
     * reply as a string: "0" when the reply has no auth entries, "1" on cancel, no reply, no body
     * or any exception, and otherwise the server's own value.
     */
    public String getFW3Auth(QCL_Server server, String hostName, String port, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return "1";
			}
		}	
		try
		{
			Base64 base = new Base64();
			new String(base.encode(server.getPassword().getBytes("UTF-8")));
			String destUrl = "";
			boolean isSSL = false;

            if (!hostName.equals("") && server.getSSL().equals("1"))
				isSSL = true;
			destUrl = String.format("://%s:%s/photostation/api/auth_api.php?&from=gphone", hostName, port);

			// This overload passes the server but no TV-remote flag.
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, server);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return "1";
				}
			}	

			if(result == null)
			{
				return "1";
			}
			if(result[0] != null)
			{
				
				ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
				XMLReader xmlReader = null;
				try 
				{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
		            xmlReader = sp.getXMLReader();
		            // A null reader skips parsing and falls through to the final return of "1".
		            if(xmlReader != null)
		            {
		            	xmlReader.setContentHandler( new XMLHandlerAuthLogin());
		            	InputSource inStream = new InputSource();
		            	inStream.setByteStream(bais);
		            	xmlReader.parse(inStream);
		            	
		            	// The data is read through the static XMLHandlerAuthLogin.getXMLData(),
		            	// not from the handler instance passed to setContentHandler, so it comes
		            	// from class-level state rather than the new handler object.
		            	XMLGettersSettersAuthLogin authData = XMLHandlerAuthLogin.getXMLData();
		            	// A null authData falls through to the final return of "1".
		            	if(authData != null)
		            	{
		                	if(authData.getAuth().size() > 0)
		            		{
		                		return authData.getAuth().get(0);	
		            		}
		            		else
		            		{
		            			return "0";
		            		}
		            	}
		            }
				} 
				catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				} 
				catch (SAXException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				return "1";
			}
		}
		catch(Exception e)
		{
			// Any exception, including a null server or password, ends in the return of "1".
			e.printStackTrace();
		}
		return "1";
	}
    /**
     * Logs in through /cgi-bin/authLogin.cgi with the user name and the Base64 form of the
     * password in the query, and returns the first isAdmin value of the reply; an empty isAdmin
     * list gives "0", and cancel, no reply, no body or any exception give "1".
     */
    public String isAdminUser(QCL_Server server, String hostName, String port, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return "1";
			}
		}	
		try
		{
			Base64 base = new Base64();
			// Base64 output uses only letters, digits, '+', '/' and '=', which URLEncoder turns
			// into %2B, %2F and %3D below, so it carries no spaces; the user name goes through
			// both URL encoding and replaceBlank.
			String buAse64Password = new String(base.encode(server.getPassword().getBytes("UTF-8")));
            String destUrl = "";
            boolean isSSL = false;
            // SSL needs a non-empty host and server.getSSL() equal to "1".
            if (!hostName.equals("") && server.getSSL().equals("1"))
                isSSL = true;
			destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?user=%s&pwd=%s&from=gphone", hostName, port, replaceBlank(URLEncoder.encode(server.getUsername(), ENC)), URLEncoder.encode(buAse64Password, ENC));
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, server);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return "1";
				}
			}	
			
			if(result == null)
			{
				return "1";
			}
			if(result[0] != null)
			{
				
				ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
				XMLReader xmlReader = null;
				try 
				{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
		            xmlReader = sp.getXMLReader();
		            if(xmlReader != null)
		            {
		            	xmlReader.setContentHandler( new XMLHandlerAuthLogin());
		            	InputSource inStream = new InputSource();
		            	inStream.setByteStream(bais);
		            	xmlReader.parse(inStream);
		            	
		            	// Read through the static XMLHandlerAuthLogin.getXMLData(), as in
		            	// getFW3Auth.
		            	XMLGettersSettersAuthLogin authData = XMLHandlerAuthLogin.getXMLData();
		            	if(authData != null)
		            	{
		                	if(authData.getIsAdmin().size() > 0)
		            		{
		                		return authData.getIsAdmin().get(0);	
		            		}
		            		else
		            		{
		            			return "0";
		            		}
		            	}
		            }
				} 
				catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				} 
				catch (SAXException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				return "1";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "1";
	}

	/**
	 * Reads the firmware version from authLogin.cgi without credentials and returns the first
	 * fwVersion value, or "" on cancel, no reply, no body, an empty list or any exception. SSL is
	 * chosen from the isSSLConnection string and the call passes no server object.
	 */
	public String getFWVersion(String hostName, String port, String isSSLConnection, QBW_CommandResultController cmdResultController)
	{
        if (cmdResultController != null) {
            if (cmdResultController.isCancelled()) {
                return "";
            }
        }

        try {

            boolean isSSL = false;
            // isSSLConnection must be exactly "1" and the host non-empty for SSL; a null argument
            // throws inside the try, and "" is returned.
            if (!hostName.equals("") && isSSLConnection.equals("1"))
                isSSL = true;
            String destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?&from=gphone", hostName, port);
            // This five-argument execution form takes neither a server nor a TV-remote flag.
            String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController);
            if (cmdResultController != null) {
                if (cmdResultController.isCancelled()) {
                    return "";
                }
            }


            if (result == null) {
                return "";
            }
            if (result[0] != null) {

                ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
                XMLReader xmlReader = null;
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    xmlReader = sp.getXMLReader();
                    if (xmlReader != null) {
                        xmlReader.setContentHandler(new XMLHandlerAuthLogin());
                        InputSource inStream = new InputSource();
                        inStream.setByteStream(bais);
                        xmlReader.parse(inStream);

                        // Read through the static XMLHandlerAuthLogin.getXMLData(); a null result
                        // falls through to the final "".
                        XMLGettersSettersAuthLogin authData = XMLHandlerAuthLogin.getXMLData();
                        if (authData != null) {
                            if (authData.getFwVersion().size() > 0) {
                                return authData.getFwVersion().get(0);
                            } else {
                                return "";
                            }
                        }
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Same lookup as the other getFWVersion, but SSL comes from server.getSSL() equal to "1" and
	 * the server is passed on to execution; failures all return "".
	 */
	public String getFWVersion(QCL_Server server, String hostName, String port, QBW_CommandResultController cmdResultController)
	{
		if(cmdResultController != null)
		{
			if(cmdResultController.isCancelled() == true)
			{
				return "";
			}
		}	
		try
		{
			boolean isSSL = false;
            if (!hostName.equals("") && server.getSSL().equals("1"))
				isSSL = true;	
			
			String destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?&from=gphone", hostName, port);			
			String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context, 30000, cmdResultController, server);
			if (cmdResultController != null)
			{
				if(cmdResultController.isCancelled() == true)
				{
					return "";
				}
			}
			if(result == null)
			{
				return "";
			}
			if(result[0] != null)
			{
				
				ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
				XMLReader xmlReader = null;
				try 
				{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
		            xmlReader = sp.getXMLReader();
		            if(xmlReader != null)
		            {
		            	xmlReader.setContentHandler( new XMLHandlerAuthLogin());
		            	InputSource inStream = new InputSource();
		            	inStream.setByteStream(bais);
		            	xmlReader.parse(inStream);
		            	
		            	// Read through the static getXMLData(); a null value falls through to the
		            	// final "".
		            	XMLGettersSettersAuthLogin authData = XMLHandlerAuthLogin.getXMLData();
		            	if(authData != null)
		            	{
		                	if(authData.getFwVersion().size() > 0)
		            		{
		                		return authData.getFwVersion().get(0);	
		            		}
		            		else
		            		{
		            			return "";
		            		}
		            	}
		            }
				} 
				catch (ParserConfigurationException e) 
				{
					e.printStackTrace();
				} 
				catch (SAXException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				return "";
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}


    /**
     * Lists the items under the share folder in one request: p=1 with c=10000, so up to 10,000
     * entries come back on a single page. type is the sort field and listSortDirection the
     * direction; the reply is parsed into an XMLGetListData.
     */
    @Deprecated
    public void getFileListXML(QCL_Session session, ResultEventObjectListener listener, String type, String listSortDirection, String share, String hash, QBW_CommandResultController cmdController) {
        if(cmdController != null && cmdController.isCancelled()){
            return;
        }

        String result[];
        String DocKey="QDocRoot";
        XMLReader xmlReader;
        try
        {
            // share is URL-encoded with spaces as %20, e.g. "Multimedia/My Pics" becomes
            // "Multimedia%2FMy%20Pics"; a null share throws here and the catch reports 8.
            share= replaceBlank(URLEncoder.encode(share,"UTF-8"));
            // s: sort field, sd: sort direction, p: first page, dir: starting folder,
            // h: hash value, c: item count to return
            boolean https = false;

            if (session.getSSL().equals("https://")) {
                https = true;
            }
            String strCMD = "://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=folderItems&sid="+session.getSid()+"&s="
                    +type+"&sd="+listSortDirection+"&p=1&dir="+share+"&from=gphone&h="+hash + "&c=10000";

            if(cmdController != null && cmdController.isCancelled()){
                return;
            }
            // With isTVRemoteServer set, show_all=1 is appended after c=10000.
            result = HelperFunction.Command_Execution(isTVRemoteServer?strCMD+"&show_all=1":strCMD, https, context, 30000, cmdController, session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }

            if (result != null) {
                // A non-null reply with any code other than 81 stops here with 8; a null
                // controller throws and the catch reports 8.
                if(cmdController.getErrorCode()!= 81){
                    listener.executeFinished(8, null);
                    return;
                }
            }else {
                listener.executeFinished(8, null);
                return;
            }

            // A body without the QDocRoot marker gives 7 and is not parsed.
            if (result[0] != null && result[0].contains(DocKey))
            {
                // convert String into InputStream
                ByteArrayInputStream is = new ByteArrayInputStream(result[0].getBytes());
                XMLGetListData getListData = new XMLGetListData();
                XMLHandlerListV3 XMLHandler = new XMLHandlerListV3();

                // Parsing the XML from InputStream
                try
                {
                    xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // A null reader gives 6 before parsing.
                    if(xmlReader == null){
                        listener.executeFinished(6, null);
                        return;
                    }
                    try {
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the parser does not support switching these features
                    }
                    xmlReader.setContentHandler(XMLHandler);
                    InputSource inSrc=new InputSource();
                    inSrc.setByteStream(is);
                    xmlReader.parse(inSrc);
                    // Status must be exactly "0"; any other value gives 9.
                    if(!XMLHandler.getStatus().equals("0")){
                        listener.executeFinished(9, null);
                        return;
                    }
                    getListData.fillItemWith(XMLHandler);
                }
                catch (ParserConfigurationException pce){
                    pce.printStackTrace();
                }
                catch (SAXException se){
                    se.printStackTrace();
                }
                catch (IOException ie){
                    ie.printStackTrace();
                }
                // Also reached after a caught parse exception, so 1 can come with an empty list.
                listener.executeFinished(1, getListData);
            }
            else {
                listener.executeFinished(7, null);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }
    }

    /**
     * Fetches timeline buckets and reports an XMLGetTimelineListData in reverse natural order. A
     * non-empty faceID wins over every other input; otherwise timelineType 0 asks for the -p
     * endpoints, 1 for the -v endpoints, and any other value for the plain timeline endpoints,
     * with albumID choosing between the whole library and one album.
     */
    public void getTimelineCountListXML(QCL_Session session, ResultEventObjectListener listener, int timelineType, String albumID, String faceID, String hash, QBW_CommandResultController cmdController) {

        if(cmdController != null && cmdController.isCancelled()){
            return;
        }
        String result[];
        String DocKey="QDocRoot";
        XMLReader xmlReader;
        try
        {
            boolean https = false;
            String strCMD="";
            if (session.getSSL().equals("https://")) {
                https = true;
            }
            // faceID must not be null: isEmpty on null throws inside the try and gives 8, and the
            // same holds for albumID below.
            if (!faceID.isEmpty()) {
                strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=faceTimeline&sid="+session.getSid()+"&nid="+faceID+"&from=gphone&h="+hash;
            }else {
                if(timelineType == 0) {
                    // An empty albumID asks for the library-wide timeline of the chosen type, with
                    // h set to hash.
                    if(albumID.isEmpty()) {
                        strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-p&sid="+session.getSid()+"&from=gphone&h="+hash;
                    }else{
                        // Album ids "-2" and "-3" are special: -2 switches to the timeline-import
                        // endpoint, -3 keeps the regular one, and neither sends h; the trailing ""
                        // adds nothing to the URL.
                        if(albumID.equals("-2")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-import-p&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else if(albumID.equals("-3")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-p&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else{
                            // For other photo albums the firmware decides: timeline-p when the
                            // "4.1.0" check passes, the plain timeline endpoint otherwise.
                            if( QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=timeline-p" + "&sid=" + session.getSid() + "&a=" + albumID + "&from=gphone&h=" + hash;
                            }else{
                                strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&sid="+session.getSid()+"&a="+albumID+"&from=gphone&h="+hash;
                            }
                        }
                    }
                }else if(timelineType == 1) {
                    if(albumID.isEmpty()) {
                        strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-v&sid="+session.getSid()+"&from=gphone&h="+hash;
                    }else{
                        if(albumID.equals("-2")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-import-v&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else if(albumID.equals("-3")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-v&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else{
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-v&sid="+session.getSid()+"&a="+albumID+"&from=gphone&h="+hash;
                        }

                    }
                }else {
                    if(albumID.isEmpty()) {
                        strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&sid="+session.getSid()+"&from=gphone&h="+hash;
                    }else{
                        if(albumID.equals("-2")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline-import&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else if(albumID.equals("-3")){
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&a="+albumID+"&sid="+session.getSid()+"&from=gphone"+"";
                        }else{
                            strCMD ="://"+session.getServerHost()+":"+session.getPortInt()+"/photo/api/list.php?t=timeline&sid="+session.getSid()+"&a="+albumID+"&from=gphone&h="+hash;
                        }
                    }
                }
            }
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }
            // show_all, when set, is appended as the last parameter.
            result = HelperFunction.Command_Execution(isTVRemoteServer?strCMD+"&show_all=1":strCMD, https, context, 30000, cmdController, session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }

            if (result != null) {
                // Any code other than 81 gives 8; a null controller throws here and the catch
                // reports 8.
                if(cmdController.getErrorCode() != 81){
                    listener.executeFinished(8, null);
                    return;
                }
            }else {
                listener.executeFinished(8, null);
                return;
            }

            if (result[0] != null && result[0].contains(DocKey))
            {
                //convert String into InputStream
                ByteArrayInputStream is = new ByteArrayInputStream(result[0].getBytes());
                XMLGetTimelineListData getTimelineListData = new XMLGetTimelineListData();
                XMLHandlerTimelineList XMLHandler = new XMLHandlerTimelineList();
                //Parsing the XML from InputStream
                try
                {
                    xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    if(xmlReader == null){
                        listener.executeFinished(6, null);
                        return;
                    }
                    try {
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the parser does not support switching these features
                    }
                    xmlReader.setContentHandler(XMLHandler);
                    InputSource inSrc=new InputSource();
                    inSrc.setByteStream(is);
                    xmlReader.parse(inSrc);

                    XMLGettersSettersTimelineList getListData = XMLHandler.getXMLData();
                    // The status comes from the data object the handler built; anything other than
                    // "0" gives 9.
                    if(!getListData.getStatus().equals("0")) {
                        listener.executeFinished(9, null);
                        return;
                    }
                    int count = getListData.getTimelinelist().size();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            // The value returned here is not acted on, so the loop goes on even
                            // after a cancel.
                            if(cmdController != null)
                                cmdController.isCancelled();
                            new XMLTimelineItem().clean();
                            XMLTimelineItem createdTempTimeline = getListData.getTimeline(i);
                            // Only timelineType 2 reverses each bucket's inner list; other values
                            // above 1 use the same endpoints but are not reversed.
                            if(timelineType == 2){
                                createdTempTimeline.reverseList();
                            }
                            // Spaces are removed before the check, so a year of " " counts as
                            // empty and that bucket is dropped.
                            String yearStr = createdTempTimeline.getYear().replace(" ", "");
                            String monthStr = createdTempTimeline.getMonth().replace(" ", "");
                            // only entries with both a year and a month are kept
                            if (!yearStr.equals("") && !monthStr.equals("")) {
                                // Each kept bucket's own date list is sorted descending before the
                                // bucket is added.
                                createdTempTimeline.sortDateListDsc();
                                getTimelineListData.setList(createdTempTimeline);
                            }
                        }
                        // Collections.reverseOrder needs the buckets to be Comparable; the list
                        // ends in the reverse of their natural order, and because the sort is
                        // stable, buckets that compare equal keep the order they were added in.
                        Collections.sort(getTimelineListData.getTimelineList(), Collections.reverseOrder());
                    }
                }catch (ParserConfigurationException pce){
                    pce.printStackTrace();
                }
                catch (SAXException se){
                    se.printStackTrace();
                }
                catch (IOException ie){
                    ie.printStackTrace();
                }
                // Also reached after a caught parse exception, with whatever buckets were added
                // before it.
                listener.executeFinished(1, getTimelineListData);     //Finish
            }
            else {
                listener.executeFinished(7, null);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }
    }

    /**
     * Lists one page of 99 items for a timeline, newest first with sd=DESC, into an
     * XMLGetListData. A non-empty faceID selects facePhotos; otherwise timelineType 0, 1 and other
     * values pick photo, video or mixed listings, timelineID picks the library or an album, and
     * haveDir, when set, is sent as d.
     */
    public void getTimelineItemListXML(QCL_Session session, ResultEventObjectListener listener, int currentPage, int timelineType, String timelineID, String faceID, String haveDir, String hash, QBW_CommandResultController cmdController)
    {
        if(cmdController != null && cmdController.isCancelled()){
            return;
        }

        String result[];
        String DocKey="QDocRoot";
        XMLReader xmlReader;
        try
        {
            boolean https = false;
            String strCMD;
            if (session.getSSL().equals("https://")) {
                https = true;
            }

            // haveDir is encoded only when non-empty; the later isEmpty checks see the encoded
            // text, which is empty exactly when the input was.
            if (!haveDir.isEmpty()) {
                haveDir = replaceBlank(URLEncoder.encode(haveDir, "UTF-8"));
            }
            // faceID is compared with equals("") here, so a null faceID throws and the catch
            // reports 8.
            if(!faceID.equals("")) {
                if (haveDir.isEmpty()) {
                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=facePhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&sd=DESC&c=99&nid=" + faceID + "&from=gphone&h=" + hash;
                } else {
                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=facePhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&sd=DESC&c=99&d=" + haveDir + "&nid=" + faceID + "&from=gphone&h=" + hash;
                }
            }else {
                // p: page starting from 1, s: sort field, sd: sort direction,
                // c: item count per page, d: starting folder, h: hash value
                if (timelineType == 0) {
                    if (timelineID.isEmpty()) {
                        if (haveDir.isEmpty()) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=photos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                        }else {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=photos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                        }
                    }else {
                        // Albums "-2" and "-3" ignore haveDir; -2 sorts by dbtime and -3 by
                        // timeline, both with c=99.
                        if(timelineID.equals("-2")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos&a=-2" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=dbtime&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else if(timelineID.equals("-3")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos&a=-3" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else{
                            // Only for photo albums does firmware matter: albumPhotos when the
                            // "4.1.0" check passes, allMedia with the album id otherwise.
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()))
                            {
                                if (haveDir.isEmpty()) {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                                }else {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumPhotos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                                }
                            }else {
                                if (haveDir.isEmpty()) {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                                }else {
                                    strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                                }
                            }
                        }
                    }
                } else if (timelineType == 1) {
                    if (timelineID.isEmpty()) {
                        if (haveDir.isEmpty()) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=videos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                        }else {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=videos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                        }
                    }else{
                        // The video branch has no firmware check; -2 and -3 again ignore haveDir.
                        if(timelineID.equals("-2")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos&a=-2" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=dbtime&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else if(timelineID.equals("-3")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos&a=-3" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else {
                            if (haveDir.isEmpty()) {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                            }else {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=albumVideos" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                            }
                        }
                    }
                }else{
                    if (timelineID.isEmpty()) {
                        if (haveDir.isEmpty()) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                        }else {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                        }
                    }else{
                        // The mixed-media branch uses allMedia for every album, with -2 sorted by
                        // dbtime and -3 by timeline.
                        if(timelineID.equals("-2")) {
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia&a=-2" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=dbtime&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else if(timelineID.equals("-3")){
                            strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia&a=-3" + "&p=" + currentPage + "&sid=" + session.getSid() + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash+"";
                        }else {
                            if (haveDir.isEmpty()) {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&c=99&from=gphone&h=" + hash;
                            }else {
                                strCMD = "://" + session.getServerHost() + ":" + session.getPortInt() + "/photo/api/list.php?t=allMedia" + "&p=" + currentPage + "&sid=" + session.getSid() + "&a=" + timelineID + "&s=timeline&sd=DESC&d=" + haveDir + "&c=99&from=gphone&h=" + hash;
                            }
                        }
                    }
                }
            }
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }
            // show_all, when set, is appended after h.
            result = HelperFunction.Command_Execution(isTVRemoteServer?strCMD+"&show_all=1":strCMD, https, context, 30000, cmdController, session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);
            if(cmdController != null && cmdController.isCancelled()){
                return;
            }

            if (result != null) {
                // Any code other than 81 gives 8; a null controller throws here into the catch.
                if (cmdController.getErrorCode() != 81) {
                    listener.executeFinished(8, null);
                    return;
                }
            } else {
                listener.executeFinished(8, null);
                return;
            }

            if (result[0] != null && result[0].contains(DocKey))
            {
                // convert String into InputStream
                ByteArrayInputStream is = new ByteArrayInputStream(result[0].getBytes());
                XMLGetListData SRL = new XMLGetListData();
                XMLHandlerListV3 XMLHandler = new XMLHandlerListV3();

                // Parsing the XML from InputStream
                try
                {
                    xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    if(xmlReader == null){
                        listener.executeFinished(6, null);
                        return;
                    }
                    try {
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // the parser does not support switching these features
                    }
                    xmlReader.setContentHandler(XMLHandler);
                    InputSource inSrc=new InputSource();
                    inSrc.setByteStream(is);
                    xmlReader.parse(inSrc);
                    // Only status "0" fills the list; any other status gives 9.
                    if(XMLHandler.getStatus().equals("0")){
                        SRL.fillItemWith(XMLHandler);
                    }else{
                        listener.executeFinished(9, null);
                        return;
                    }
                }catch (ParserConfigurationException pce){
                    pce.printStackTrace();
                }
                catch (SAXException se){
                    se.printStackTrace();
                }
                catch (IOException ie){
                    ie.printStackTrace();
                }
                // Also reached when parsing threw, reporting 1 with a possibly empty SRL.
                listener.executeFinished(1, SRL);         //Finish
            }
            else {
                listener.executeFinished(7, null);
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }
    }

    /*
     * Builds photo timeline and photo list request URLs, sends them through the helper,
     * and parses the XML replies into results.
     */

    public void searchTimelineCountListXML(QCL_Session session, ResultEventObjectListener activityEventListener, int fileType, String text, String albumId, String nid, String hash, QBW_CommandResultController apiController) {
        // Timeline count query like getTimelineCountListXML with a search fragment: text is
        // appended raw after the chosen URL, so it must carry its own leading '&' and encoding.
        // nid plays the role that faceID plays there and wins over fileType and albumId.
        if (apiController != null && apiController.isCancelled())
            return;
        try {
            boolean enable_https = false;
            String commandTimeline = "";
            if (session.getSSL().equals("https://"))
                enable_https = true;

            // nid must not be null; isEmpty on null throws inside the try and gives 8, as do a
            // null albumId or text below.
            if (!nid.isEmpty()) {  // support face album
                commandTimeline = String.format("://%s:%s/photo/api/list.php?t=faceTimeline&sid=%s&nid=%s&from=gphone&h=%s",
                        session.getServerHost(), session.getPortInt(), session.getSid(), nid, hash);
            } else if (fileType == 0) {
                if (albumId.isEmpty()) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), hash);
                } else if (albumId.equals("-2")) {
                    // Album -2 uses the import timeline with no h; the format's last %s receives
                    // "", so nothing follows from=gphone.
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-import-p&a=-2&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else if (albumId.equals("-3")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-p&a=-3&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else {
                    // For other photo albums the firmware decides between timeline-p and plain
                    // timeline, as in getTimelineCountListXML.
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&a=%s&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), session.getSid(), albumId, hash);
                    } else {
                        commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), session.getSid(), albumId, hash);
                    }
                }
            } else if (fileType == 1) {
                if (albumId.isEmpty()) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), hash);
                } else if (albumId.equals("-2")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-import-v&a=-2&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else if (albumId.equals("-3")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-v&a=-3&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&a=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), albumId, hash);
                }
            } else {
                if (albumId.isEmpty()) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), hash);
                } else if (albumId.equals("-2")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline-import&a=-2&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else if (albumId.equals("-3")) {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&a=-3&sid=%s&from=gphone%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), "");
                } else {
                    commandTimeline = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), session.getSid(), albumId, hash);
                }
            }

            // text goes on before show_all, so show_all stays the last parameter when it is set.
            if (!text.isEmpty()) {
                String tmp = commandTimeline + text;
                commandTimeline = tmp;
            }

            if (isTVRemoteServer) {
                String tmp_dl = commandTimeline + "&show_all=1";
                commandTimeline = tmp_dl;
            }

            if (apiController != null && apiController.isCancelled()) {
                return;
            }

            // Same 30-second timeout and TV-remote host check as the other timeline calls.
            String[] response = HelperFunction.Command_Execution(commandTimeline, enable_https, this.context, 30000, apiController,session.getServer(),session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

            if (apiController != null && apiController.isCancelled())
                return;

            if (response != null) {
                // A null controller throws here and the catch reports 8; any code other than 81
                // gives 8.
                if (apiController.getErrorCode() == 81) {
                    if (response[0] != null && response[0].contains("QDocRoot")) {
                        InputStream InputStream = new ByteArrayInputStream(response[0].getBytes());

                        XMLGetTimelineListData xmlGTLData = new XMLGetTimelineListData();

                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();

                            if (xr == null) {
                                activityEventListener.executeFinished(6, null);
                                return;
                            } else {
                                XMLHandlerTimelineList statusHandler = new XMLHandlerTimelineList();

                                xr.setContentHandler(statusHandler);
                                InputSource inStream = new InputSource();
                                inStream.setByteStream(InputStream);
                                xr.parse(inStream);

                                XMLGettersSettersTimelineList xmlTimelineListItem = statusHandler.getXMLData();

                                // Status must be exactly "0"; any other value gives 9.
                                if (!xmlTimelineListItem.getStatus().equals("0")) {
                                    activityEventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    int arraySize = xmlTimelineListItem.getTimelinelist().size();

                                    if (arraySize > 0) {
                                        for (int i = 0; i < arraySize; i++) {
                                            // The result of this check is not acted on, so the
                                            // loop continues after a cancel.
                                            if (apiController != null)
                                                apiController.isCancelled();
                                            XMLTimelineItem xmlGTLItem = new XMLTimelineItem();
                                            xmlGTLItem.clean();

                                            xmlGTLItem = xmlTimelineListItem.getTimeline(i);
                                            // Only fileType 2 reverses each bucket's inner list.
                                            if (fileType == 2)
                                                xmlGTLItem.reverseList();
                                            // Unlike getTimelineCountListXML, year and month are
                                            // tested as given, without removing spaces, and the
                                            // buckets' date lists are not re-sorted.
                                            if (!xmlGTLItem.getYear().equals("") && !xmlGTLItem.getMonth().equals("")) {
                                                xmlGTLData.setList(xmlGTLItem);
                                            }
                                        }

                                        // Sorting ascending and then reversing gives descending
                                        // order, but buckets that compare equal end up opposite to
                                        // insertion: equal A then B come out B then A, whereas
                                        // sorting with Collections.reverseOrder, as
                                        // getTimelineCountListXML does, keeps A then B.
                                        Collections.sort(xmlGTLData.getTimelineList());
                                        Collections.reverse(xmlGTLData.getTimelineList());
                                    }
                                }
                            }
                        } catch (javax.xml.parsers.ParserConfigurationException e1) {
                            e1.printStackTrace();
                        } catch (SAXException e2) {
                            e2.printStackTrace();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        // Also reached after a caught parse exception, with the buckets gathered
                        // so far.
                        activityEventListener.executeFinished(1, xmlGTLData);
                    } else {
                        activityEventListener.executeFinished(7, null);
                    }
                } else {
                    activityEventListener.executeFinished(8, null);
                }
            } else {
                activityEventListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            activityEventListener.executeFinished(8, null);
        }
    }

    /**
     * Search counterpart of getTimelineItemListXML: dateStr, when set, is encoded and sent as d,
     * text is appended raw afterwards, and the reply is parsed into an XMLGetListData of one
     * 99-item page sorted DESC.
     */
    @Deprecated
    public void searchTimelineItemListXML(QCL_Session session, ResultEventObjectListener activityEventListener, int currentPage, int fileType, String text, String albumId, String nid, String dateStr, String hash, QBW_CommandResultController apiController) {
        if (apiController != null && apiController.isCancelled())
            return;
        try {
            boolean enable_https = false;

            if (session.getSSL().equals("https://"))
                enable_https = true;

            String command = "";
            String encodedDate = "";
            // Encoding happens only for a non-empty dateStr; spaces become %20, e.g. "a b" becomes
            // "a%20b".
            if (!dateStr.isEmpty()) {
                encodedDate = replaceBlank(URLEncoder.encode(dateStr, "UTF-8"));
            }

            // A non-empty nid selects facePhotos and wins over fileType and albumId.
            if (!nid.isEmpty()) {  // support face album
                if (dateStr.isEmpty()) {
                    command = String.format("://%s:%s/photo/api/list.php?t=facePhotos&p=%d&sid=%s&sd=DESC&c=99&nid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), nid, hash);
                } else {
                    command = String.format("://%s:%s/photo/api/list.php?t=facePhotos&p=%d&sid=%s&sd=DESC&c=99&d=%s&nid=%s&from=gphone&h=%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), encodedDate, nid, hash);
                }
            } else if (fileType == 0) {
                if (albumId.isEmpty()) {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), encodedDate, hash);
                    }
                } else if (albumId.equals("-2")) {
                    // The trailing %s receives "", so the URL ends at h; the -2 and -3 forms
                    // ignore dateStr.
                    command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash, "");
                } else if (albumId.equals("-3")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash, "");
                } else {
                    // The firmware check applies only to photo albums, choosing albumPhotos or
                    // allMedia as in getTimelineItemListXML.
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        if (dateStr.isEmpty()) {
                            command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, hash);
                        } else {
                            command = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, encodedDate, hash);
                        }
                    } else {
                        if (dateStr.isEmpty()) {
                            command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, hash);
                        } else {
                            command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                    session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, encodedDate, hash);
                        }
                    }
                }
            } else if (fileType == 1) {
                if (albumId.isEmpty()) {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), encodedDate, hash);
                    }
                } else if (albumId.equals("-2")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash, "");
                } else if (albumId.equals("-3")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash, "");
                } else {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, encodedDate, hash);
                    }
                }
            } else {
                if (albumId.isEmpty()) {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), encodedDate, hash);
                    }
                } else if (albumId.equals("-2")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash, "");
                } else if (albumId.equals("-3")) {
                    command = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
                            session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), hash, "");
                } else {
                    if (dateStr.isEmpty()) {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, hash);
                    } else {
                        command = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
                                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), albumId, encodedDate, hash);
                    }
                }
            }

            // text is appended raw, so it needs its own leading '&'.
            if (!text.isEmpty()) {
                String tmp = command + text;
                command = tmp;
            }

            if (isTVRemoteServer) {
                String tmp_dl = command + "&show_all=1";
                command = tmp_dl;
            }

            if (apiController != null && apiController.isCancelled()) {
                return;
            }

            String[] response = HelperFunction.Command_Execution(command, enable_https, this.context, 30000, apiController, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

            if (apiController != null && apiController.isCancelled())
                return;

            if (response != null) {
                // A null controller throws here and the catch reports 8; any code other than 81
                // gives 8.
                if (apiController.getErrorCode() == 81) {

                    if (response[0] != null && response[0].contains("QDocRoot")) {
                        InputStream InputStream = new ByteArrayInputStream(response[0].getBytes());

                        XMLGetListData xmlGLData = new XMLGetListData();
                        XMLHandlerListV3 xmlStatusHandler = new XMLHandlerListV3();

                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();

                            if (xr == null) {
                                activityEventListener.executeFinished(6, null);
                                return;
                            } else {
                                xr.setContentHandler(xmlStatusHandler);
                                InputSource inStream = new InputSource();
                                inStream.setByteStream(InputStream);
                                xr.parse(inStream);

                                // Status must be exactly "0"; any other value gives 9.
                                if (!xmlStatusHandler.getStatus().equals("0")) {
                                    activityEventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    xmlGLData.fillItemWith(xmlStatusHandler);
                                }
                            }
                        } catch (javax.xml.parsers.ParserConfigurationException e1) {
                            e1.printStackTrace();
                        } catch (SAXException e2) {
                            e2.printStackTrace();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        // Also reached after a caught parse exception, with a possibly empty list.
                        activityEventListener.executeFinished(1, xmlGLData);
                    } else {
                        activityEventListener.executeFinished(7, null);
                    }
                } else {
                    activityEventListener.executeFinished(8, null);
                }
            } else {
                activityEventListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            activityEventListener.executeFinished(8, null);
        }
    }

    /*
     * Builds photo and album list requests, sends them, and parses the XML replies for the listener.
     */

    @Deprecated
    /**
     * If filepath is empty, server list folder info.
     * If filepath is not empty, server list contents, single-level files/folders under this folder.
     */
    public void getFolderViewListXML(QCL_Session session, final ResultEventObjectListener eventListener, String filepath, String sorttype, String sortdirection, String hash, int page_index, String type, QBW_CommandResultController controller) {
        // The whole body sits inside this guard, so a cancelled controller makes the call a no-op.
        // A null controller passes the guard but later reaches getErrorCode, throwing into the
        // catch, which reports 8.
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                String mType = "";
                // type, when set, is appended last as &mt=type, after h.
                if (!type.isEmpty())
                    mType = "&mt=" + type;

                String home_folder_api = "";
                if (filepath.isEmpty()) {
                    // At the top level, with no path, the firmware decides: folderItems when the
                    // "4.1.0" check passes, folders otherwise.
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folderItems&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page_index, session.getSid(), sorttype, sortdirection, hash);
                    } else {
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folders&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page_index, session.getSid(), sorttype, sortdirection, hash);
                    }
                } else {

                    // Example: "Photos/Trip 1" is sent as "Photos%2FTrip%201".
                    filepath = replaceBlank(URLEncoder.encode(filepath, "UTF-8"));

                    // The static flag set by setExecuteOnBoxDevices chooses folderPhotos over
                    // folderItems, for every instance at once.
                    if (isCmdExecutedOnBoxDevices)
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folderPhotos&dir=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), filepath, page_index, session.getSid(), sorttype, sortdirection, hash);

                    else
                        home_folder_api = String.format("://%s:%s/photo/api/list.php?t=folderItems&dir=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), filepath, page_index, session.getSid(), sorttype, sortdirection, hash);
                }
                home_folder_api += mType;

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                // show_all, when set, is appended after the media filter.
                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? home_folder_api + "&show_all=1" : home_folder_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    if (controller.getErrorCode() == 81) {
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            // The handler local is named XMLReader; in the declaration of reader
                            // below the same word is still read as the type, because that position
                            // only admits a type name.
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    // The features are set on the factory before newSAXParser, so
                                    // they apply to the parser it creates; any failure here is
                                    // swallowed and parsing goes ahead with the defaults.
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                // A null reader gives 6 before parsing.
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);
                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Also reached after a caught parse exception, with tmpdata possibly
                            // empty.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Lists one page of 99 photos; mtype is inserted raw after from=gphone, so it must be empty or
     * start with '&', and hash fills h.
     */
    @Deprecated
    public void getAllPhotoListXML(QCL_Session session, final ResultEventObjectListener eventListener, String sorttype, String sortdirection, String mtype, String hash, int page_index, QBW_CommandResultController controller) {
        // As in getFolderViewListXML, a cancelled controller skips the whole body, while a null
        // one passes and later throws at getErrorCode into the catch.
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                String photo_list_api = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), page_index, session.getSid(), sorttype, sortdirection, mtype, hash);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                // show_all, when set, is appended after h.
                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? photo_list_api + "&show_all=1" : photo_list_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    // Any code other than 81 gives 8.
                    if (controller.getErrorCode() == 81) {
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);
                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Also reached after a caught parse exception, with tmpdata possibly
                            // empty.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Lists one page of 99 items from an album or from a face group and reports an XMLGetListData.
     * media_type is sent as p, the page parameter, in every branch.
     */
    @Deprecated
    public void getAlbumPhotoVideoListXML(QCL_Session session, final ResultEventObjectListener eventListener, int media_type, int isVideo, String album_id, String nid, String sorttype, String sortdirection, String hash, String hash_value, QBW_CommandResultController controller) {
        DebugLog.log("getAlbumPhotoVideoListXML:" + album_id);
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                String photo_list_api = "";
                // A non-empty nid selects facePhotos and wins over album_id and isVideo.
                if (!nid.isEmpty()) {
                    photo_list_api = String.format("://%s:%s/photo/api/list.php?t=facePhotos&p=%d&sid=%s&nid=%s&c=99&s=%s&sd=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), media_type, session.getSid(), nid, sorttype, sortdirection, hash, hash_value);
                } else {
                    // isVideo 0 selects albumPhotos, 1 albumVideos, and other values allMedia; in
                    // each of these hash is inserted raw after from=gphone and hash_value fills h.
                    if (isVideo == 0) {
                        photo_list_api = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), album_id, media_type, session.getSid(), sorttype, sortdirection, hash, hash_value);
                    } else if (isVideo == 1) {
                        photo_list_api = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), album_id, media_type, session.getSid(), sorttype, sortdirection, hash, hash_value);
                    } else {
                        photo_list_api = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), album_id, media_type, session.getSid(), sorttype, sortdirection, hash, hash_value);
                    }

                    // This cancel check runs only on the album path; the face path goes straight
                    // to execution.
                    if (controller != null && controller.isCancelled()) {
                        return;
                    }
                }

                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? photo_list_api + "&show_all=1" : photo_list_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    // A null controller throws here and the catch reports 8; other codes give 8.
                    if (controller.getErrorCode() == 81) {
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);

                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Also reached after a caught parse exception, with tmpdata possibly
                            // empty.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Lists photos of one album with c=99 and neither p nor h in the query; the reply is parsed
     * into an XMLGetListData.
     */
    @Deprecated
    public void getAlbumPhotoListXML(QCL_Session session, final ResultEventObjectListener eventListener, String album_id, String sorttype, String sortdirection, QBW_CommandResultController controller) {
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                if (session.getSSL().equals("https://"))
                    isSSL = true;

                String photo_list_api = "";

                // sorttype and sortdirection are inserted as given, so they must already be
                // URL-safe.
                photo_list_api = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=%s&c=99&sid=%s&s=%s&sd=%s&from=gphone", session.getServerHost(), session.getPortInt(), album_id, session.getSid(), sorttype, sortdirection);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                String result[] = HelperFunction.Command_Execution(isTVRemoteServer ? photo_list_api + "&show_all=1" : photo_list_api, isSSL, context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

                if (controller != null && controller.isCancelled()) {
                    return;
                }

                if (result != null) {
                    // A null controller throws here and the catch reports 8.
                    if (controller.getErrorCode() == 81) {
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            ByteArrayInputStream inputstream = new ByteArrayInputStream(result[0].getBytes());
                            XMLHandlerListV3 XMLReader = new XMLHandlerListV3();
                            XMLGetListData tmpdata = new XMLGetListData();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                // keep external entities in the reply from being resolved
                                try {
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features
                                }
                                SAXParser parser = factory.newSAXParser();
                                XMLReader reader = parser.getXMLReader();
                                if (reader == null) {
                                    eventListener.executeFinished(6, null);
                                    return;
                                }
                                reader.setContentHandler(XMLReader);
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(inputstream);
                                reader.parse(inputSource);

                                if (!XMLReader.getStatus().equals("0")) {//list command failed on the server
                                    eventListener.executeFinished(9, null);
                                    return;
                                } else {
                                    tmpdata.fillItemWith(XMLReader);
                                }
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Also reached after a caught parse exception, with tmpdata possibly
                            // empty.
                            eventListener.executeFinished(1, tmpdata);
                        } else {
                            eventListener.executeFinished(7, null);
                        }
                    } else {
                        eventListener.executeFinished(8, null);
                    }
                } else {
                    eventListener.executeFinished(8, null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                eventListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Lists one page of albums or smart albums and reports an XMLGetAlbumData. extraParams and
     * searchCriteria are appended raw after c, in that order, so each must be empty or start with
     * '&'. Unlike most calls here, a null body gives 7 and the reply is parsed without a QDocRoot
     * check.
     */
    public void searchAlbumListXML(QCL_Session session, ResultEventObjectListener listener, String searchCriteria, String sortField, String sortDirection, int page, int pageSize, String extraParams, boolean smartAlbums, String hashKey, QBW_CommandResultController controller) {
        if(controller != null) {
            if(controller.isCancelled()) {
                return;
            }
        }
        try {
            boolean isHttps = session.getSSL().equals("https://");
            String photoStationApiUrl = "";

            if (smartAlbums) {
                photoStationApiUrl = String.format("://%s:%s/photo/api/list.php?t=smartAlbums" +
                                "&sid=%s&s=%s&sd=%s&p=%d&c=%d%s%s&from=gphone&h=%s",
                        session.getServerHost(), session.getPortInt(), session.getSid(), sortField, sortDirection, page, pageSize, extraParams, searchCriteria, hashKey);
            } else {
                photoStationApiUrl = String.format("://%s:%s/photo/api/list.php?t=albums" +
                                "&sid=%s&s=%s&sd=%s&p=%d&c=%d%s%s&from=gphone&h=%s",
                        session.getServerHost(), session.getPortInt(), session.getSid(), sortField, sortDirection, page, pageSize, extraParams, searchCriteria, hashKey);
            }
            if(controller != null) {
                if(controller.isCancelled()) {
                    return;
                }
            }

            // No show_all is added here, but the TV-remote host check is still passed as the last
            // argument.
            String[] responseData = HelperFunction.Command_Execution(photoStationApiUrl, isHttps, this.context, 30000, controller, session.getServer(), session.getServerHost().equals(QCL_Server.QTS_HOST) && isTVRemoteServer);

            if(controller != null) {
                if(controller.isCancelled()) {
                    return;
                }
            }

            if (responseData == null) {
                listener.executeFinished(8, null);
                return;
            }

            // getErrorCode needs a non-null controller; a null one throws into the outer catch and
            // gives 8.
            if (controller.getErrorCode() != 81) {
                listener.executeFinished(8, null);
                return;
            }

            if (responseData[0] == null) {
                listener.executeFinished(7, null);
                return;
            }
            ByteArrayInputStream inputStream = new ByteArrayInputStream(responseData[0].getBytes());

            XMLGetAlbumData xmlGetAlbumData = new XMLGetAlbumData();

            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();

                // A null reader gives 6 before parsing.
                if(reader == null){
                    listener.executeFinished(6, null);
                    return ;
                }
                // Keep external entities in the server reply from being resolved, where the parser allows it
                try {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXNotRecognizedException | SAXNotSupportedException ignored) {
                    // the parser does not offer these features
                }
                XMLHandlerAlbum xmlHandlerHeader = new XMLHandlerAlbum();

                reader.setContentHandler(xmlHandlerHeader);
                InputSource inputSource = new InputSource();
                inputSource.setByteStream(inputStream);
                reader.parse(inputSource);

                // Read from the static XMLHandlerAlbum.getXMLData(), not from xmlHandlerHeader
                // itself.
                XMLGettersSettersAlbum xmlAlbumData = XMLHandlerAlbum.getXMLData();

                // Status must be exactly "0"; any other value gives 9.
                if (!xmlAlbumData.getStatus().equals("0")) {
                    listener.executeFinished(9, null);
                    return;
                }

                // getDataCount drives the loop, and each field list is read at i only when
                // non-empty, else "" is used. A list that is non-empty but shorter than the count
                // throws IndexOutOfBoundsException, which the inner catches do not cover, so the
                // outer catch reports 8.
                for (int i = 0, ni = xmlAlbumData.getDataCount(); i < ni; i++) {
                    if(controller != null) {
                        // the result is not acted on; the loop goes on either way
                        controller.isCancelled();
                    }
                    String iPhotoAlbumId = (xmlAlbumData.getiPhotoAlbumId().size() > 0 ? xmlAlbumData.getiPhotoAlbumId().get(i) : "");
                    String cAlbumTitle = (xmlAlbumData.getcAlbumTitle().size() > 0 ? xmlAlbumData.getcAlbumTitle().get(i) : "");
                    String dateCreated = (xmlAlbumData.getDateCreated().size() > 0 ? xmlAlbumData.getDateCreated().get(i) : "");
                    String dateModified = (xmlAlbumData.getDateModified().size() > 0 ? xmlAlbumData.getDateModified().get(i) : "");
                    String albumType = (xmlAlbumData.getAlbumType().size() > 0 ? xmlAlbumData.getAlbumType().get(i) : "");
                    String iAlbumCover = (xmlAlbumData.getiAlbumCover().size() > 0 ? xmlAlbumData.getiAlbumCover().get(i) : "");
                    String config = (xmlAlbumData.getConfig().size() > 0 ? xmlAlbumData.getConfig().get(i) : "");
                    String invalidFlag = (xmlAlbumData.getInvalidFlag().size() > 0 ? xmlAlbumData.getInvalidFlag().get(i) : "");
                    String protectionStatus = (xmlAlbumData.getProtectionStatus().size() > 0 ? xmlAlbumData.getProtectionStatus().get(i) : "");
                    String owner = (xmlAlbumData.getOwner().size() > 0 ? xmlAlbumData.getOwner().get(i) : "");
                    String expiration = (xmlAlbumData.getExpiration().size() > 0 ? xmlAlbumData.getExpiration().get(i) : "");
                    String photoCount = (xmlAlbumData.getPhotoCount().size() > 0 ? xmlAlbumData.getPhotoCount().get(i) : "");
                    String videoCount = (xmlAlbumData.getVideoCount().size() > 0 ? xmlAlbumData.getVideoCount().get(i) : "");
                    String coverType = (xmlAlbumData.getCoverType().size() > 0 ? xmlAlbumData.getCoverType().get(i) : "");

                    XMLAlbumItem album = new XMLAlbumItem();
                    album.setiPhotoAlbumId(iPhotoAlbumId);
                    album.setcAlbumTitle(cAlbumTitle);
                    album.setDateCreated(dateCreated);
                    album.setDateModified(dateModified);
                    album.setAlbumType(albumType);
                    album.setiAlbumCover(iAlbumCover);
                    album.setConfig(config);
                    album.setInvalidFlag(invalidFlag);
                    album.setProtectionStatus(protectionStatus);
                    album.setOwner(owner);
                    album.setExpiration(expiration);
                    album.setPhotoCount(photoCount);
                    album.setVideoCount(videoCount);
                    album.setCoverType(coverType);
                    // Smart albums are all kept; otherwise only the types "album" and "palbum" are
                    // kept, and any other type, including "" from a missing list, is dropped.
                    if (smartAlbums) {
                        xmlGetAlbumData.setAlbumList(album);
                    } else if (album.getAlbumType().equals("album")) {
                        xmlGetAlbumData.setAlbumList(album);
                    } else if (album.getAlbumType().equals("palbum")) {
                        xmlGetAlbumData.setAlbumList(album);
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // parse errors still report whatever was collected
            listener.executeFinished(1, xmlGetAlbumData);

        } catch (Exception e) {
            // Reached by runtime failures such as a null session, a null controller or an index
            // past the end of a field list.
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }

    }

    /**
     * Same as the full overload with "" as the search criteria.
     */
    @Deprecated
    public void getAlbumListXML(QCL_Session session, ResultEventObjectListener listener, String sortField, int page, int pageSize, boolean smartAlbums, boolean includeShared, QBW_CommandResultController controller) {
        getAlbumListXML(session, listener, "", sortField, page, pageSize, smartAlbums, includeShared, controller);
    }

    /**
     * One page of albums, newest first: line is the search criteria, includeShared adds the
     * albums shared with the user. The answer is read as searchAlbumListXML reads it.
     */
    public void getAlbumListXML(QCL_Session session, ResultEventObjectListener listener, String line, String sortField, int page, int pageSize, boolean smartAlbums, boolean includeShared, QBW_CommandResultController controller) {
        // hashKey is passed as "", so the URL ends with an empty h.
        searchAlbumListXML(session, listener, line, sortField, "DESC", page, pageSize, includeShared ? "&shared=1" : "", smartAlbums, "", controller);
    }

    /**
     * Sends a=listRenderers to dmc.php and reports the RenderDevicelist built by
     * XMLHandlerDmcRenderlist. There is no cancellation check before the request, only after it.
     */
    public void getDmcRenderList(QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=listRenderers&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), qcl_session.getSid());
            DebugLog.log("getDmcRenderList DestUrl+" + strDestUrl);
            // This & is the non-short-circuit operator, so getServerHost().equals runs even when
            // the flag is false; the resulting boolean is the same as with &&.
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                // A null controller throws here and the catch reports 8; other codes give 8.
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        RenderDevicelist mRenderDevicelist = new RenderDevicelist();

                        XMLHandlerDmcRenderlist mXMLHandlerDmcRenderlist = new XMLHandlerDmcRenderlist();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            // A null reader gives 6 before parsing.
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcRenderlist);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            // If parsing throws, the empty RenderDevicelist created above is still
                            // reported with 1.
                            mRenderDevicelist = mXMLHandlerDmcRenderlist.getDeviceList();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mRenderDevicelist);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    /**
     * Fetches the player status of one device with a=getPlayerStatus and reports the
     * QCL_DmcPlayerStatus built by XMLHandlerDmcPlayerStatus.
     */
    public void getDmcPlaybackStatus(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            // The timeout is kept as a string and parsed with Integer.valueOf below: 40,000 ms
            // over plain HTTP, 30,000 ms over SSL.
            String timeout = "40000";
            if (issl)
                timeout = "30000";
            String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=getPlayerStatus&d=%s&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, Integer.valueOf(timeout), cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            // Only this check after the request can end the call silently.
            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                // A null controller throws here and the catch reports 8.
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QCL_DmcPlayerStatus mPlayerStatus = new QCL_DmcPlayerStatus();

                        XMLHandlerDmcPlayerStatus mXMLHandlerDmcPlayerStatus = new XMLHandlerDmcPlayerStatus();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcPlayerStatus);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            // If parsing throws, the empty status created above is reported with
                            // 1.
                            mPlayerStatus = mXMLHandlerDmcPlayerStatus.getPlayerStatus();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mPlayerStatus);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    /**
     * Lists one page of a device's play list with a=listContents: strDeviceData fills t, iPage p
     * and iPageCount c, and the parsed content is wrapped in a QTSHttpQphotoAPIResult.
     */
    public void getDmcPlayList(String strDeviceData, int iPage, int iPageCount, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=listContents&t=%s&p=%d&c=%d&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), strDeviceData, iPage, iPageCount, qcl_session.getSid());
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                // A null controller throws here and the catch reports 8.
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QTSHttpQphotoAPIResult mQTSHttpQphotoAPIResult = new QTSHttpQphotoAPIResult();

                        XMLHandlerDmcPlayListCotent mXMLHandlerDmcPlayListCotent = new XMLHandlerDmcPlayListCotent();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcPlayListCotent);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);
                            // If parsing throws before this line, the result goes out with 1 and
                            // no content set.
                            mQTSHttpQphotoAPIResult.setDMCListContent(mXMLHandlerDmcPlayListCotent.getData());
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mQTSHttpQphotoAPIResult);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    /**
     * Shared sender for the one-line DMC controls below: executes the given URL once and reports 1
     * for a body with QDocRoot, else 8. It makes no cancellation checks, and a null controller
     * throws at getErrorCode into the catch.
     */
    void DmcControllCommandExecute(String strDestUrl, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
        String[] strResult = null;
        try {
            strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));
            if (strResult != null) {
                // Any code other than 81 gives 8.
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        resultEventObjectListener.executeFinished(1, null);
                    } else {
                        resultEventObjectListener.executeFinished(8, null);
                    }
                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    /**
     * Starts playback of a set of items on a device: each id in strIdData becomes an &f[]= pair,
     * e.g. {"11","12"} gives "&f[]=11&f[]=12", and iPageCount is sent as t. The reply is parsed as
     * a player status.
     */
    public void dmcSetPlayContent(String strDeviceData, String[] strIdData, int iPageCount, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String idParam;
        // This line, the id loop and the URL formatting run outside the try, so a null session or
        // a null id array throws to the caller.
        boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strIdData.length; ++i) {
            idParam = "&f[]=" + strIdData[i];
            builder.append(idParam);
        }

        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=playItems&d=%s&sid=%s&t=%d%s", qcl_session.getServerHost(),
                qcl_session.getPortInt(), strDeviceData, qcl_session.getSid(), iPageCount, builder.toString());

        try {
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));
            if (strResult != null) {
                // A null controller throws here and the catch reports 8.
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QCL_DmcPlayerStatus mPlayerStatus = new QCL_DmcPlayerStatus();

                        XMLHandlerDmcPlayerStatus mXMLHandlerDmcPlayerStatus = new XMLHandlerDmcPlayerStatus();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerDmcPlayerStatus);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            // If parsing throws, the empty status created above is reported with
                            // 1.
                            mPlayerStatus = mXMLHandlerDmcPlayerStatus.getPlayerStatus();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        resultEventObjectListener.executeFinished(1, mPlayerStatus);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    /**
     * Each one-line DMC control below formats its URL and hands it to DmcControllCommandExecute;
     * only the action and its extra parameter differ.
     */
    public void dmcPlay(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=play&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcStop(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=stop&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcPause(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=pause&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcNext(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=next&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    public void dmcPrevious(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=prev&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    /**
     * lPosition is sent as the s parameter in decimal.
     */
    public void dmcSeek(String strDeviceData, long lPosition, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=seek&d=%s&s=%d&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, lPosition, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    /**
     * iIndex is sent as the o parameter.
     */
    public void dmcJump(String strDeviceData, int iIndex, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=jump&o=%d&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), iIndex, strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    /**
     * iMode 1 sends REPEAT; every other value, including 0 and 2, sends NORMAL.
     */
    public void dmcPlayMode(String strDeviceData, int iMode, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=setPlayMode&d=%s&m=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, iMode == 1 ? "REPEAT" : "NORMAL", qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    /**
     * iVolume is sent as v without any range check.
     */
    public void dmcVolume(String strDeviceData, int iVolume, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=setVolume&v=%d&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), iVolume, strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    /**
     * strDeviceData goes into t here rather than d.
     */
    public void dmcRemovePlayList(String strDeviceData, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=removePlaylist&t=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    /**
     * lInter is sent as the i parameter.
     */
    public void dmcSetSlideShowInterval(String strDeviceData, long lInter, QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        String strDestUrl = String.format("://%s:%s/photo/api/dmc.php?a=setSlideshowInterval&i=%d&d=%s&sid=%s",
                qcl_session.getServerHost(), qcl_session.getPortInt(), lInter, strDeviceData, qcl_session.getSid());
        DmcControllCommandExecute(strDestUrl, qcl_session, resultEventObjectListener, cancelState);
    }

    /**
     * POSTs XMLString to strDestUrl: through Command_SSL, which also gets srv, when isSSL is true,
     * otherwise through Command, which gets no server. The array from execute is returned
     * unchanged; addPhotosToAlbum reads its first element as the reply body.
     */
    public String[] Command_Execution(String strDestUrl, String XMLString, int iTimeout, QBW_CommandResultController cancelState, boolean isSSL, QCL_Server srv) {
        String[] rValue = null;
        if (isSSL) {
            Command_SSL m_Command_SSL = new Command_SSL(context, strDestUrl, XMLString, iTimeout, srv);
            rValue = m_Command_SSL.execute("POST", cancelState);
        } else {
            Command m_Command = new Command(context, strDestUrl, XMLString, iTimeout);
            rValue = m_Command.execute("POST", cancelState);
        }
        return rValue;
    }

    /**
     * Same as the overload above, but forwards istvremove to execute between the method name and
     * the controller.
     */
    public String[] Command_Execution(String strDestUrl, String XMLString, int iTimeout, QBW_CommandResultController cancelState, boolean isSSL, QCL_Server srv, boolean istvremove) {
        String[] rValue = null;
        if (isSSL) {
            Command_SSL m_Command_SSL = new Command_SSL(context, strDestUrl, XMLString, iTimeout, srv);
            rValue = m_Command_SSL.execute("POST", istvremove, cancelState);
        } else {
            Command m_Command = new Command(context, strDestUrl, XMLString, iTimeout);
            rValue = m_Command.execute("POST", istvremove, cancelState);
        }
        return rValue;
    }

    /**
     * Reads the user's folder settings with a=getFolderSettings and reports a
     * QTSHttpQphotoAPIResult whose file list holds the names of the folders kept below.
     */
    public void getFolderSetting(QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, QBW_CommandResultController cancelState) {
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/user.php?a=getFolderSettings&from=gphone&sid=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), qcl_session.getSid());
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));

            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                // A null controller throws here and the catch reports 8.
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        QTSHttpQphotoAPIResult mapfileist = new QTSHttpQphotoAPIResult();

                        XMLHandlerFolderSetting mXMLHandlerFolderSetting = new XMLHandlerFolderSetting();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerFolderSetting);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            // This endpoint's status must be "1", not the "0" the other handlers
                            // check; any other value gives 9.
                            if (mXMLHandlerFolderSetting.getStatus().equals("1")) {
                                // keep only the folders the user may write to
                                ArrayList<String> xmlfilelist = new ArrayList<String>();
                                ArrayList<XMLSettingFolderItem> datalist = mXMLHandlerFolderSetting.getDataList();
                                for (int i = 0; i < datalist.size(); ++i) {
                                    // Example: rights "RW" keeps the folder and "R" drops it;
                                    // contains is case-sensitive, so "w" does not count.
                                    if (datalist.get(i).getRights().contains("W"))
                                        xmlfilelist.add(datalist.get(i).getName());
                                }
                                mapfileist.setXmlFileList(xmlfilelist);
                            } else {
                                resultEventObjectListener.executeFinished(9, null);
                                return;
                            }
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Also reached after a caught parse exception, with no file list set.
                        resultEventObjectListener.executeFinished(1, mapfileist);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }

                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }

    /**
     * Lists one page of 99 photos and fills the counts and items of an XMLGetListData itself
     * instead of calling fillItemWith. albumuuid is inserted raw after from=gphone and contexthash
     * fills h.
     */
    @Deprecated
    public void getAllPhotoListXML_V2(QCL_Session qcl_session, ResultEventObjectListener resultEventObjectListener, String sortfield, String sortby, String albumuuid, String contexthash, int pageinfo, QBW_CommandResultController cancelState) {
        if (cancelState != null && cancelState.isCancelled()) {
            return;
        }
        try {
            boolean issl = qcl_session.getSSL().equals("https://") ? true : false;
            String strDestUrl = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", qcl_session.getServerHost(),
                    qcl_session.getPortInt(), pageinfo, qcl_session.getSid(), sortfield, sortby, 99, albumuuid, contexthash);
            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            String[] strResult = HelperFunction.Command_Execution(strDestUrl, issl, context, 30 * 1000, cancelState, qcl_session.getServer(),
                    this.isTVRemoteServer & qcl_session.getServerHost().equals(QCL_Server.QTS_HOST));
            if (cancelState != null && cancelState.isCancelled()) {
                return;
            }
            if (strResult != null) {
                // A null controller throws here and the catch reports 8.
                if (cancelState.getErrorCode() == 81) {
                    if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                        ByteArrayInputStream baisUserPortal = new ByteArrayInputStream(strResult[0].getBytes());
                        XMLGetListData mapfileist = new XMLGetListData();

                        XMLHandlerListV3 mXMLHandlerList = new XMLHandlerListV3();
                        try {
                            SAXParserFactory factoryuserportal = SAXParserFactory.newInstance();
                            SAXParser parseruserportal = factoryuserportal.newSAXParser();
                            XMLReader readeruserportal = parseruserportal.getXMLReader();
                            if (readeruserportal == null) {
                                resultEventObjectListener.executeFinished(6, null);
                                return;
                            } else
                                readeruserportal.setContentHandler(mXMLHandlerList);

                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(baisUserPortal);
                            readeruserportal.parse(inputSource);

                            if (!mXMLHandlerList.getStatus().equals("0")) {
                                resultEventObjectListener.executeFinished(9, null);
                                return;
                            }

                            int iFolderCount, iPhotoCount, iVideoCount, iDataCount;
                            // Integer.valueOf throws NumberFormatException on a missing or
                            // non-numeric count; that exception is not among the inner catches, so
                            // the outer catch reports 8.
                            iFolderCount = Integer.valueOf(mXMLHandlerList.getFolderCount());
                            iPhotoCount = Integer.valueOf(mXMLHandlerList.getPhotoCount());
                            iVideoCount = Integer.valueOf(mXMLHandlerList.getVideoCount());
                            iDataCount = Integer.valueOf(mXMLHandlerList.getDataCount());

                            // Example for the fallback below: 2 folders, 10 photos, 3 videos and a
                            // data count of 0 give a data count of 15.
                            mapfileist.setFolderCount(iFolderCount);
                            mapfileist.setPhotoCount(iPhotoCount);
                            mapfileist.setVideoCount(iVideoCount);

                            // without a data count from the server, use the sum of all item counts
                            if (iDataCount == 0)
                                mapfileist.setDataCount(iFolderCount + iPhotoCount + iVideoCount);
                            else
                                mapfileist.setDataCount(iDataCount);

                            mapfileist.setAllItem(mXMLHandlerList.getXMLFilelist());

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Also reached after a caught parse exception, with counts and items left
                        // at their defaults.
                        resultEventObjectListener.executeFinished(1, mapfileist);
                    } else {
                        resultEventObjectListener.executeFinished(7, null);
                    }
                } else {
                    resultEventObjectListener.executeFinished(8, null);
                }
            } else {
                resultEventObjectListener.executeFinished(8, null);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            resultEventObjectListener.executeFinished(8, null);
        }
    }


	/**
	 * Second version of getFileListXML: one request for up to 10,000 items under dir, with counts
	 * and items copied from the handler. It appends no show_all and sets no parser features.
	 */
	@Deprecated
	public void getFileListXML_V2(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, String mSortingBy, String mSortDirection, String dir, String mFolderHash, QBW_CommandResultController controller){

		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			// Encoding then replaceBlank: "a b/c" becomes "a%20b%2Fc"; a null dir throws and the
			// catch reports 8.
			dir = URLEncoder.encode(dir, "UTF-8");
			dir = replaceBlank(dir);
			boolean isSSL = mSession.getSSL().equals("https://");

			String command_string = String.format("://%s:%s/photo/api/list.php?t=folderItems&sid=%s&s=%s&sd=%s&p=1&dir=%s&from=gphone&h=%s&c=10000",
					mSession.getServerHost(),
					mSession.getPortInt(),
					mSession.getSid(),
					mSortingBy,
					mSortDirection,
					dir, mFolderHash);

			if(controller != null && controller.isCancelled()){
				return;
			}

			String result_array[] = HelperFunction.Command_Execution(command_string, isSSL, context, 30000, controller, mSession.getServer(),
					mSession.getServerHost().equals(QCL_Server.QTS_HOST)&& isTVRemoteServer);

			if(controller != null && controller.isCancelled()){
				return;
			}

			if(result_array != null){
				// A null controller throws here and the catch reports 8.
				if(controller.getErrorCode() == 81){
					if(result_array[0] != null && result_array[0].contains("QDocRoot")){

						ByteArrayInputStream XML_result_stream = new ByteArrayInputStream(result_array[0].getBytes());
						XMLGetListData xmlGetListData = new XMLGetListData();
						XMLHandlerListV3 xmlHandlerList = new XMLHandlerListV3();

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							// The status is checked only when a reader exists; a null reader gives
							// 6.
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

							// Same count handling as getAllPhotoListXML_V2: a non-numeric count
							// throws past the inner catches to 8, and a data count of 0 becomes
							// the sum of the three counts.
							int folder_count = Integer.valueOf(xmlHandlerList.getFolderCount());
							int photo_count = Integer.valueOf(xmlHandlerList.getPhotoCount());
							int video_count = Integer.valueOf(xmlHandlerList.getVideoCount());
							int data_count = Integer.valueOf(xmlHandlerList.getDataCount());

							xmlGetListData.setFolderCount(folder_count);
							xmlGetListData.setPhotoCount(photo_count);
							xmlGetListData.setVideoCount(video_count);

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

	/**
	 * Second version of getFolderViewListXML: an empty share_folder lists the top level
	 * (folderItems or folders by firmware), otherwise folderItems under the encoded path, with
	 * &mt=filterMediaType appended when set. It does not read the box-device flag and appends no
	 * show_all.
	 */
	@Deprecated
	public void getFolderViewListXML_V2(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, String share_folder, String mSortingBy, String mSortDirection, String mFolderHash, int mPageNumber, String filterMediaType, QBW_CommandResultController controller){
		
		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			boolean isSSL = mSession.getSSL().equals("https://");
			String command_string;
			String photoFilterString="";

			if(share_folder.isEmpty())
			{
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
				// Example: "Photos/Trip 1" is sent as "Photos%2FTrip%201".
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

				// A null controller throws here and the catch reports 8.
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

							// Example: counts 1, 0 and 4 with a data count of 12 keep 12; with a
							// data count of 0 they give 5.
							int folder_count = Integer.valueOf(xmlHandlerList.getFolderCount());
							int photo_count = Integer.valueOf(xmlHandlerList.getPhotoCount());
							int video_count = Integer.valueOf(xmlHandlerList.getVideoCount());
							int data_count = Integer.valueOf(xmlHandlerList.getDataCount());

							xmlGetListData.setFolderCount(folder_count);
							xmlGetListData.setPhotoCount(photo_count);
							xmlGetListData.setVideoCount(video_count);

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
	 * Fetches face info for pFaceID with a=getFaceInfo and reports a QTSHttpQphotoAPIResult
	 * carrying the face list. There is no cancellation check after the request.
	 */
	public void getFaceInPhoto(QCL_Session mSession, ResultEventObjectListener resultEventObjectListener, String pFaceID, QBW_CommandResultController controller){

		if(controller != null && controller.isCancelled()){
			return;
		}

		try{
			boolean isSSL = mSession.getSSL().equals("https://");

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

				// A null controller throws here and the catch reports 8.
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

								// Status "0" reports the face list at once; any other value gives
								// 9.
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
	 * Lists the maker values the server returns for t=maker into the camera brand list of a
	 * QTSHttpQphotoAPIResult.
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

				// A null controller throws here and the catch reports 8.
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

							// Set only after a parse with status "0"; after a caught parse error
							// the result goes out with 1 and no brand list.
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
	 * Lists keywords with t=keywords and reports them as a plain list of strings inside a
	 * QTSHttpQphotoAPIResult.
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

				// A null controller throws here and the catch reports 8.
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

							// Only each TagItem's keyword is kept, in the handler's list order.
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

    /**
     * Turns the column lists of an XMLGettersSettersListV2 into count XMLFileItem rows appended to
     * xmlGetListData: row i takes element i of every list. An empty list stands for a missing
     * column and yields a default value instead.
     */
    private void tranferGetsetlistToFileItemList(int count, XMLGettersSettersListV2 gettersSettersList, XMLGetListData xmlGetListData) {
        int i = 0;
        while (i < count) {
            String id;
            String fileName;
            String pictureTitle;
            String fileSize;
            String width;
            String height;
            String yearMonth;
            String yearMonthDay;
            String duration;
            String dateTime;
            String dateCreated;
            String dateModified;
            String addToDbTime;
            String colorLevel;
            String orientation;
            String protectionStatus;
            String longitude;
            String latitude;
            String lensInfo;
            String maker;
            String model;
            String focalLength;
            String aperture;
            String exposure;
            String iso;
            String whiteBalance;
            String flashFiring;
            String meteringMode;
            String prefix;
            String mediaType;
            String uid;
            String importYearMonthDay;
            String mime;
            String keywords;
            String comment;
            String rating;
            String v1080P;
            String v720P;
            String v480P;
            String v360P;
            String v240P;
            String code;
            String scanned;
            String dimension;
            String realPath;
            // Defaults are "" for text fields, "0" for the five resolution flags and "1" for
            // scanned. A list that is non-empty but shorter than count throws
            // IndexOutOfBoundsException to the caller.
            String string = gettersSettersList.getId().size() > 0 ? gettersSettersList.getId().get(i) : "";
            id = string;
            string = gettersSettersList.getFileName().size() > 0 ? gettersSettersList.getFileName().get(i) : "";
            fileName = string;
            string = gettersSettersList.getPictureTitle().size() > 0 ? gettersSettersList.getPictureTitle().get(i) : "";
            pictureTitle = string;
            string = gettersSettersList.getFileSize().size() > 0 ? gettersSettersList.getFileSize().get(i) : "";
            fileSize = string;
            string = gettersSettersList.getWidth().size() > 0 ? gettersSettersList.getWidth().get(i) : "";
            width = string;
            string = gettersSettersList.getHeight().size() > 0 ? gettersSettersList.getHeight().get(i) : "";
            height = string;
            string = gettersSettersList.getYearMonth().size() > 0 ? gettersSettersList.getYearMonth().get(i) : "";
            yearMonth = string;
            string = gettersSettersList.getYearMonthDay().size() > 0 ? gettersSettersList.getYearMonthDay().get(i) : "";
            yearMonthDay = string;
            string = gettersSettersList.getDuration().size() > 0 ? gettersSettersList.getDuration().get(i) : "";
            duration = string;
            string = gettersSettersList.getDateTime().size() > 0 ? gettersSettersList.getDateTime().get(i) : "";
            dateTime = string;
            string = gettersSettersList.getDateCreated().size() > 0 ? gettersSettersList.getDateCreated().get(i) : "";
            dateCreated = string;
            string = gettersSettersList.getDateModified().size() > 0 ? gettersSettersList.getDateModified().get(i) : "";
            dateModified = string;
            string = gettersSettersList.getAddToDbTime().size() > 0 ? gettersSettersList.getAddToDbTime().get(i) : "";
            addToDbTime = string;
            string = gettersSettersList.getColorLevel().size() > 0 ? gettersSettersList.getColorLevel().get(i) : "";
            colorLevel = string;
            string = gettersSettersList.getOrientation().size() > 0 ? gettersSettersList.getOrientation().get(i) : "";
            orientation = string;
            string = gettersSettersList.getProtectionStatus().size() > 0 ? gettersSettersList.getProtectionStatus().get(i) : "";
            protectionStatus = string;
            string = gettersSettersList.getLongitude().size() > 0 ? gettersSettersList.getLongitude().get(i) : "";
            longitude = string;
            string = gettersSettersList.getLatitude().size() > 0 ? gettersSettersList.getLatitude().get(i) : "";
            latitude = string;
            string = gettersSettersList.getLensInfo().size() > 0 ? gettersSettersList.getLensInfo().get(i) : "";
            lensInfo = string;
            string = gettersSettersList.getMaker().size() > 0 ? gettersSettersList.getMaker().get(i) : "";
            maker = string;
            string = gettersSettersList.getModel().size() > 0 ? gettersSettersList.getModel().get(i) : "";
            model = string;
            string = gettersSettersList.getFocalLength().size() > 0 ? gettersSettersList.getFocalLength().get(i) : "";
            focalLength = string;
            string = gettersSettersList.getAperture().size() > 0 ? gettersSettersList.getAperture().get(i) : "";
            aperture = string;
            string = gettersSettersList.getExposure().size() > 0 ? gettersSettersList.getExposure().get(i) : "";
            exposure = string;
            string = gettersSettersList.getISO().size() > 0 ? gettersSettersList.getISO().get(i) : "";
            iso = string;
            string = gettersSettersList.getWhiteBalance().size() > 0 ? gettersSettersList.getWhiteBalance().get(i) : "";
            whiteBalance = string;
            string = gettersSettersList.getFlashFiring().size() > 0 ? gettersSettersList.getFlashFiring().get(i) : "";
            flashFiring = string;
            string = gettersSettersList.getMeteringMode().size() > 0 ? gettersSettersList.getMeteringMode().get(i) : "";
            meteringMode = string;
            string = gettersSettersList.getPrefix().size() > 0 ? gettersSettersList.getPrefix().get(i) : "";
            prefix = string;
            string = gettersSettersList.getMediaType().size() > 0 ? gettersSettersList.getMediaType().get(i) : "";
            mediaType = string;
            string = gettersSettersList.getUid().size() > 0 ? gettersSettersList.getUid().get(i) : "";
            uid = string;
            string = gettersSettersList.getImportYearMonthDay().size() > 0 ? gettersSettersList.getImportYearMonthDay().get(i) : "";
            importYearMonthDay = string;
            string = gettersSettersList.getMime().size() > 0 ? gettersSettersList.getMime().get(i) : "";
            mime = string;
            string = gettersSettersList.getKeywords().size() > 0 ? gettersSettersList.getKeywords().get(i) : "";
            keywords = string;
            string = gettersSettersList.getColorLevel().size() > 0 ? gettersSettersList.getColorLevel().get(i) : "";
            colorLevel = string;
            string = gettersSettersList.getComment().size() > 0 ? gettersSettersList.getComment().get(i) : "";
            comment = string;
            string = gettersSettersList.getRating().size() > 0 ? gettersSettersList.getRating().get(i) : "";
            rating = string;
            // A missing resolution list defaults to "0", which hasVideoResolution turns into
            // false.
            string = gettersSettersList.getV1080P().size() > 0 ? gettersSettersList.getV1080P().get(i) : "0";
            v1080P = string;
            string = gettersSettersList.getV720P().size() > 0 ? gettersSettersList.getV720P().get(i) : "0";
            v720P = string;
            string = gettersSettersList.getV480P().size() > 0 ? gettersSettersList.getV480P().get(i) : "0";
            v480P = string;
            string = gettersSettersList.getV360P().size() > 0 ? gettersSettersList.getV360P().get(i) : "0";
            v360P = string;
            string = gettersSettersList.getV240P().size() > 0 ? gettersSettersList.getV240P().get(i) : "0";
            v240P = string;
            string = gettersSettersList.getCode().size() > 0 ? gettersSettersList.getCode().get(i) : "";
            code = string;
            // A missing scanned list defaults to "1", so the item counts as scanned.
            string = gettersSettersList.getScanned().size() > 0 ? gettersSettersList.getScanned().get(i) : "1";
            scanned = string;
            string = gettersSettersList.getDimension().size() > 0 ? gettersSettersList.getDimension().get(i) : "";
            dimension = string;
            string = gettersSettersList.getRealPath().size() > 0 ? gettersSettersList.getRealPath().get(i) : "";
            realPath = string;
            XMLFileItem fileItem = new XMLFileItem();
            fileItem.setId(id);
            fileItem.setFileName(fileName);
            fileItem.setPictureTitle(pictureTitle);
            fileItem.setFileSize(fileSize);
            fileItem.setWidth(width);
            fileItem.setHeight(height);
            fileItem.setYearMonth(yearMonth);
            fileItem.setYearMonthDay(yearMonthDay);
            fileItem.setDuration(duration);
            fileItem.setDateTime(dateTime);
            fileItem.setDateCreated(dateCreated);
            fileItem.setDateModified(dateModified);
            fileItem.setAddToDbTime(addToDbTime);
            fileItem.setColorLevel(colorLevel);
            fileItem.setOrientation(orientation);
            fileItem.setProtectionStatus(protectionStatus);
            fileItem.setLongitude(longitude);
            fileItem.setLatitude(latitude);
            fileItem.setMaker(maker);
            fileItem.setModel(model);
            fileItem.setFocalLength(focalLength);
            fileItem.setLensInfo(lensInfo);
            fileItem.setAperture(aperture);
            fileItem.setExposure(exposure);
            fileItem.setISO(iso);
            fileItem.setFlashFiring(flashFiring);
            fileItem.setMeteringMode(meteringMode);
            fileItem.setWhiteBalance(whiteBalance);
            fileItem.setPrefix(prefix);
            fileItem.setMediaType(mediaType);
            fileItem.setUid(uid);
            fileItem.setImportYearMonthDay(importYearMonthDay);
            fileItem.setMime(mime);
            fileItem.setKeywords(keywords);
            fileItem.setColorLevel(colorLevel);
            fileItem.setComment(comment);
            fileItem.setRating(rating);
            // Resolution strings become booleans: only "1" is true.
            fileItem.setV1080P(hasVideoResolution(v1080P));
            fileItem.setV720P(hasVideoResolution(v720P));
            fileItem.setV480P(hasVideoResolution(v480P));
            fileItem.setV360P(hasVideoResolution(v360P));
            fileItem.setV240P(hasVideoResolution(v240P));
            fileItem.setCode(code);
            // null or "1" count as scanned; "0" or any other text does not.
            boolean isScanned = scanned == null || scanned.equals("1");
            fileItem.setScanned(isScanned);
            fileItem.setDimension(dimension);
            fileItem.setRealPath(realPath);
            // Folders carry their display name in the title field
            if (mediaType.equals("folder")) {
                fileItem.setFileName(pictureTitle);
            }
            // Items are appended in index order after any already in xmlGetListData.
            xmlGetListData.setList(fileItem);
            i++;
        }
    }

    /**
     * Returns false without sending any request; both arguments are ignored.
     */
    public boolean logout(QCL_Session session, QBW_CommandResultController resultController) {
        return false;
    }
}
