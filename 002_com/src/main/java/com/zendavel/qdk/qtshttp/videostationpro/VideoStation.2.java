package com.zendavel.qdk.qtshttp.videostationpro;

import android.os.Parcelable;
import com.zendavel.qdk.qtshttp.ExtraStationInterface;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.util.StringTranslator;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class VideoStation implements VideoStationInterface,ExtraStationInterface, Parcelable {
	private String sid;
	private boolean isGetListWithoutThumbIndex = false;
	private QtsHttpSession mSession = new QtsHttpSession();
	
	/**
	 * Every failed guard returns an empty string rather than null. Type 2 entries get an extra
	 * t=video parameter.
	 */
	@Override
	public String getMediaThumbUrl(VSMediaEntry mediaEntry, int thumbIndex) {
		if(!this.isLogin()&& mediaEntry != null && !mediaEntry.getMediaId().isEmpty()) {
			// media type 2 is video
			if(mediaEntry.getMediaType() == 2)
				return String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s&t=video", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), thumbIndex, this.sid, mediaEntry.getMediaId());
			else
				return String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), thumbIndex, this.sid, mediaEntry.getMediaId());
		}
		else
			return "";
	}

	@Override
	public String getPosterUrl(VSMediaEntry mediaEntry) {
		// Posters exist only for media type 2. Every other case returns an empty string, never
		// null.
		if(this.isLogin()&& mediaEntry != null) {
			// only videos have posters
			if(mediaEntry.getMediaType() == 2)
				return String.format("%s%s:%s/video/api/thumb.php?sid=%s&m=display&f=%s&t=poster", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), this.sid, mediaEntry.getPosterPath());
			else
				return "";
		}
		else
			return "";
	}
	
	@Override
	public String getCollectionCoverThumbUrl(VSCollectionEntry collectionEntry, int thumbIndex) {
		// This returns an empty string, not null, when the guard fails.
		if(!this.isLogin()&& collectionEntry != null && !collectionEntry.getCollecionId().isEmpty())
			return String.format("%s%s:%s/video/api/thumb.php?s=%s&sid=%s&m=display&f=%s&t=video", (this.mSession.isSecureConnection()?"https://":"http://"),this.mSession.getHostName(), (this.mSession.isSecureConnection()?this.mSession.getSSLPortNum():this.mSession.getPortNum()), thumbIndex, this.sid, collectionEntry.getCollectionCover());			
		else
			return "";
	}
	
	@Override
	public String getHlsPlayUrl(VSMediaEntry vSMediaEntry, String resolution, long timeStampe) {
		return String.format("%s%s:%s/video/%s.m3u8?sid=%s&tid=%s&s=%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()), vSMediaEntry.getMediaId(), sid, timeStampe, resolution);
	}
	
	@Override
	public VSMediaShareUrlList getCollectionShareUrl(VSCollectionEntry collectionEntry, VSNasInfo nasInfo) {
		if(!this.isLogin()&& collectionEntry != null && !collectionEntry.getCollecionId().isEmpty()) {
			VSMediaShareUrlList shareUrl = new VSMediaShareUrlList();
			
			//Set LocalIP
			if(!nasInfo.getNasLocalIP().isEmpty()) {
				shareUrl.setNasLocalIPUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getNasLocalIP(), nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId()));
				shareUrl.setSecureNasLocalIPUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getNasLocalIP(), nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId()));
			}
			
			//set External IP
			if(!nasInfo.getNasExternalIP().isEmpty()) {
				shareUrl.setNasExternalIPUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getNasExternalIP(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId()));				
				shareUrl.setSecureNasExternalIPUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getNasExternalIP(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId()));
			}
			
			//Set DDns
			if(nasInfo.getDdnsList() != null) {
				// Plain and secure lists are filled in the same loop, so they always have equal
				// length and matching order, one entry per DDNS name. An empty DDNS list still
				// sets two empty lists.
				ArrayList<String> ddnsUrlList = new ArrayList<String>();
				ArrayList<String> secureDdnsUrlList = new ArrayList<String>();
				String ddnsUrl = "";
				String secureDdnsUrl = "";
				for(String value : nasInfo.getDdnsList()) {
					ddnsUrl = String.format("http://%s:%s/video/play.php?a=%s", value, nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId());
					secureDdnsUrl = String.format("http://%s:%s/video/play.php?a=%s", value, nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId());
					
					ddnsUrlList.add(ddnsUrl);
					secureDdnsUrlList.add(secureDdnsUrl);
				}
				
				shareUrl.setNasDDNSUrlList(ddnsUrlList);
				shareUrl.setSecureNasDDNSUrlList(secureDdnsUrlList);
			}
			
			//Set MyCloudNasName
			if(!nasInfo.getMyCloudNasName().isEmpty()) {
				shareUrl.setMyCloudNasNameUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpPort(), collectionEntry.getCollecionId()));				
				shareUrl.setSecureMyCloudNasNameUrl(String.format("http://%s:%s/video/play.php?a=%s", nasInfo.getMyCloudNasName(), nasInfo.getExternalHttpsPort(), collectionEntry.getCollecionId()));
			}
			
			//Set NasLocalIP
			if(nasInfo.getNasLocalIPList() != null) {
				// The local IP lists follow the same pairing rule as the DDNS lists and use the
				// internal ports.
				ArrayList<String> nasLocalIPUrlList = new ArrayList<String>();
				ArrayList<String> secureNasLocalIPUrlList = new ArrayList<String>();
				String nasLocalIPUrl = "";
				String secureNasLocalIPUrl = "";
				for(String value : nasInfo.getNasLocalIPList()) {
					nasLocalIPUrl = String.format("http://%s:%s/video/play.php?a=%s", value, nasInfo.getInternalHttpPort(), collectionEntry.getCollecionId());
					secureNasLocalIPUrl = String.format("http://%s:%s/video/play.php?a=%s", value, nasInfo.getInternalHttpsPort(), collectionEntry.getCollecionId());
					
					nasLocalIPUrlList.add(nasLocalIPUrl);
					secureNasLocalIPUrlList.add(secureNasLocalIPUrl);
				}				
				
				shareUrl.setNasLocalIPUrlList(nasLocalIPUrlList);
				shareUrl.setSecureNasLocalIPUrlList(secureNasLocalIPUrlList);
			}
			
			// A populated object comes back only when the guard passes. Otherwise the method
			// returns null, so callers must check for it.
			return shareUrl;
		}
		else
			return null;
	}
	
	@Override
	public VSMediaEntry getMediaInfo(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception {
		// If not logged in, this throws QtsHttpNotAuthorizedException before any request is sent.
		if(this.isLogin()) {
			
			try {
				String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
				// The API calls take the SID from the session, while the URL builders above use
				// the sid field.
				String params = String.format("a=getInfo&sid=%s&f=%s", this.mSession.getSID(), mediaEntry.getMediaId());				
				String destUrl = String.format("%s/video/api/video.php?", baseUrl) + params;
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getMediaInfo destUrl:"+destUrl);				
				
				QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				// Only these response codes are turned into typed exceptions. Any other code falls
				// through, and its content is parsed as a normal reply.
				switch(response.getResponseCode()) {
					case 84:
					case 96:
						throw new QtsHttpException();
					case 101:
						throw new QtsHttpServerNotExistException();
					case 102:
						throw new QtsHttpSSLCertificateException();
				}
				
				String xmlString = response.getContent();
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getMediaInfo xmlstring:"+xmlString);
				
				QCL_CommonFunctions getInfo = new QCL_CommonFunctions(xmlString);
				
				// A missing or non-numeric status makes parseInt throw NumberFormatException,
				// which reaches the caller through the rethrow below.
				int status = Integer.parseInt(getInfo.getTagValue("status"));
				VSMediaEntry vsMediaEntry = new VSMediaEntry();
				if(status == 0) {
					vsMediaEntry.setAddToDbTime(getInfo.getTagValue("AddToDbTime"));
					// An empty numeric tag becomes 0 instead of making parseInt throw. The same
					// guard is used for the size, dimension, mask and rating fields below.
					vsMediaEntry.setColorLevel(!getInfo.getTagValue("ColorLevel").equals("")?Integer.parseInt(getInfo.getTagValue("ColorLevel")):0);
					vsMediaEntry.setComment(getInfo.getTagValue("comment"));
					vsMediaEntry.setDateCreated(getInfo.getTagValue("DateCreated"));
					vsMediaEntry.setDateModified(getInfo.getTagValue("DateModified"));
					vsMediaEntry.setDateTime(getInfo.getTagValue("dateTime"));
					vsMediaEntry.setDuration(getInfo.getTagValue("Duration"));
					vsMediaEntry.setFilename(getInfo.getTagValue("cFilename"));
					vsMediaEntry.setFileSize(!getInfo.getTagValue("iFileSize").equals("")?Long.parseLong(getInfo.getTagValue("iFileSize")):0);
					vsMediaEntry.setHeight(!getInfo.getTagValue("iHeight").equals("")?Integer.parseInt(getInfo.getTagValue("iHeight")):0);
					vsMediaEntry.setMediaId(getInfo.getTagValue("id"));
					vsMediaEntry.setImportYearMonthDay(getInfo.getTagValue("ImportYearMonthDay"));
					vsMediaEntry.setKeywords(getInfo.getTagValue("keywords"));
					// A MediaType other than "folder" or "video" calls no setter, so the entry
					// keeps whatever type VSMediaEntry starts with.
					if(getInfo.getTagValue("MediaType").equals("folder"))
						vsMediaEntry.setMediaType(1);
					else if(getInfo.getTagValue("MediaType").equals("video"))
						vsMediaEntry.setMediaType(2);
					vsMediaEntry.setMime(getInfo.getTagValue("mime"));
					vsMediaEntry.setOrientation(getInfo.getTagValue("Orientation"));
					vsMediaEntry.setMask(!getInfo.getTagValue("mask").equals("")?Integer.parseInt(getInfo.getTagValue("mask")):0);
					// The path is prefix followed directly by filename, with no separator added.
					// For example, prefix "/Movies/" and cFilename "a.mp4" give "/Movies/a.mp4".
					vsMediaEntry.setPath(getInfo.getTagValue("prefix") + getInfo.getTagValue("cFilename"));
					vsMediaEntry.setPictureTitle(getInfo.getTagValue("cPictureTitle"));
					vsMediaEntry.setPrefix(getInfo.getTagValue("prefix"));
					vsMediaEntry.setRating(!getInfo.getTagValue("rating").equals("")?Integer.parseInt(getInfo.getTagValue("rating")):0);
					vsMediaEntry.setUid(getInfo.getTagValue("uid"));
					vsMediaEntry.setWidth(!getInfo.getTagValue("iWidth").equals("")?Integer.parseInt(getInfo.getTagValue("iWidth")):0);
					vsMediaEntry.setYearMonth(getInfo.getTagValue("YearMonth"));
					vsMediaEntry.setYearMonthDay(getInfo.getTagValue("YearMonthDay"));
					// A missing V240P tag counts as available; only the literal "0" marks it
					// unavailable, so "" gives true, "0" gives false and "1" gives true. The same
					// rule applies to every resolution flag below.
					vsMediaEntry.setHasV240p(getInfo.getTagValue("V240P").equals("")?true:(getInfo.getTagValue("V240P").equals("0")?false:true));
					vsMediaEntry.setHasV360p(getInfo.getTagValue("V360P").equals("")?true:(getInfo.getTagValue("V360P").equals("0")?false:true));
					vsMediaEntry.setHasV480p(getInfo.getTagValue("V480P").equals("")?true:(getInfo.getTagValue("V480P").equals("0")?false:true));
					vsMediaEntry.setHasV720p(getInfo.getTagValue("V720P").equals("")?true:(getInfo.getTagValue("V720P").equals("0")?false:true));
					vsMediaEntry.setHasV1080p(getInfo.getTagValue("V1080P").equals("")?true:(getInfo.getTagValue("V1080P").equals("0")?false:true));
					vsMediaEntry.setHasVoriginalRTT(getInfo.getTagValue("Voriginal").equals("")?true:(getInfo.getTagValue("Voriginal").equals("0")?false:true));
					vsMediaEntry.setRealPath(getInfo.getTagValue("realpath"));
					// ProjectionType follows the resolution-flag rule: empty or any value other
					// than "0" sets true.
					vsMediaEntry.setProjectionType(getInfo.getTagValue("ProjectionType").equals("")?true:(getInfo.getTagValue("ProjectionType").equals("0")?false:true));
				}
				else {
					throw new QtsHttpParameterInvalidException();
				}
				
				return vsMediaEntry;
			} catch (Exception e) {
				// Exceptions are rethrown unchanged, so callers see the original type.
				throw e;
			}
		}
		else
			throw new QtsHttpNotAuthorizedException();
	}
	
	@Override
	public boolean isGettingListWithoutThumbIndex() {
		return this.isGetListWithoutThumbIndex;
	}
	
	@Override
	public void setIsGettingListWithoutThumbIndex(boolean isGetList) {
		// The flag is only stored here and read back by the getter.
		this.isGetListWithoutThumbIndex = isGetList;
	}

	@Override
	public String getMacAddress0(QtsHttpCancelController cancelController) throws Exception {

		String macAddress = "";
		// The user name is URL-encoded as UTF-8, which every Java runtime supports, before the
		// query string is built.
		String userName = StringTranslator.replaceBlank(URLEncoder.encode(mSession.getUserName(), "UTF-8"));
		try {
			
			String urlHead = (mSession.isSecureConnection()?"https":"http");
			String hostIp = mSession.getHostName();
			int httpPort = mSession.getPortNum();
			// The port follows the connection type: the SSL port when secure, the plain HTTP port
			// otherwise.
			int port = (mSession.isSecureConnection()?mSession.getSSLPortNum():httpPort);

			String params = String.format("://%s:%s/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s",hostIp,String.valueOf(port),userName);
			String destUrl = urlHead+params;
			DebugLog.log("[QNAP-QDK]" +"---"+"getMacAddress0 destUrl:"+destUrl);				
			
			QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			switch(response.getResponseCode()) {
			case 84:
			case 96:
				throw new QtsHttpException();
			case 101:
				throw new QtsHttpServerNotExistException();
			case 102:
				throw new QtsHttpSSLCertificateException();
			}
			
			String jsonString = response.getContent();
			DebugLog.log("[QNAP-QDK]" +"---"+"getMacAddress0 jsonString:"+jsonString);
			
			// With null content no parse happens, and the method returns the empty string it
			// started with.
			if(jsonString != null) 
			{
				QCL_JsonParser jsonParser = new QCL_JsonParser(jsonString);
				macAddress = jsonParser.getTagValue("MAC0");
			}				
			
		} 
		catch(Exception e) {
			throw e;
		}			
			
		return macAddress;
	}
		
	@Override
	public ArrayList<String> getTagList(String keyWord, QtsHttpCancelController cancelController) throws Exception {
		try {
			String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
			String params = String.format("t=keywords&sid=%s&q=%s",mSession.getSID(),keyWord);
			String destUrl = String.format("%s/video/api/list.php?", baseUrl) + params;
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getTagList destUrl:"+destUrl);				
			
			QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			switch(response.getResponseCode()) {
				case 84:
				case 96:
					throw new QtsHttpException();
				case 101:
					throw new QtsHttpServerNotExistException();
				case 102:
					throw new QtsHttpSSLCertificateException();
			}
			
			String xmlString = response.getContent();
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getTagList xmlstring:"+xmlString);
			
			// getBytes() uses the platform default charset, so the byte stream given to the SAX
			// parser is in that encoding.
			InputStream responseStream = new ByteArrayInputStream(xmlString.getBytes()); 
			SAXParserFactory sf = SAXParserFactory.newInstance(); 
			SAXParser parser = sf.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader(); 
			
			if(xmlReader != null)
			{
				// keep external entities out of the parsed response where the parser allows it
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch(SAXException ignored) {
					// parser does not support these features
				}

				VSXmlTagListParser handler = new VSXmlTagListParser();
				xmlReader.setContentHandler(handler);

				InputSource insource = new InputSource();
				insource.setByteStream(responseStream); 
				xmlReader.parse(insource);

				// The result comes from a static accessor on the parser class, not from the
				// handler instance. It is only meaningful after parse has returned.
				VSXmlTagListResult tagListResult = VSXmlTagListParser.getXMLData();
				// Only status "0" returns the keyword list. Any other status, or a null XMLReader,
				// ends in a null return, so callers must handle null.
				if(tagListResult.getStatus().equals("0"))
					return tagListResult.getKeyword();
			}
			
			return null;
		} catch(Exception e) {
			throw e;
		}
	}
	
	@Override
	public void addFolder(String parentFolder, String addFolderName, QtsHttpCancelController cancelController)
			throws Exception {
		try {
			String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
			// Both folder names are URL-encoded as UTF-8 before going into the query string.
			String params = String.format("a=create_subfolder&sid=%s&pf=%s&st=%s",mSession.getSID(),URLEncoder.encode(parentFolder, "UTF-8"),URLEncoder.encode(addFolderName, "UTF-8"));
			String destUrl = String.format("%s/video/api/utility.php?", baseUrl) + params;
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] addFolder destUrl:"+destUrl);				
			
			QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
			
			switch(response.getResponseCode()) {
				case 84:
				case 96:
					throw new QtsHttpException();
				case 101:
					throw new QtsHttpServerNotExistException();
				case 102:
					throw new QtsHttpSSLCertificateException();
			}
			
			// The reply is only logged. Success is judged by the response code alone, and a
			// failure status in the body does not throw.
			String xmlString = response.getContent();
			DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] addFolder xmlstring:"+xmlString);
		} catch(Exception e) {
			throw e;
		}
	}
	
	@Override
	public VSUserQuota getUserQuota(String userId, QtsHttpCancelController cancelController) throws Exception {
		if(this.isLogin()) {
			
			try {
				String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
				String params = String.format("a=query_user_quota&sid=%s&sn=%s", this.mSession.getSID(), userId);				
				String destUrl = String.format("%s/video/api/user.php?", baseUrl) + params;
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getUserQuota destUrl:"+destUrl);
				
				QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				switch(response.getResponseCode()) {
				case 84:
				case 96:
					throw new QtsHttpException();
				case 101:
					throw new QtsHttpServerNotExistException();
				case 102:
					throw new QtsHttpSSLCertificateException();
				}

				String xmlString = response.getContent();
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] getUserQuota xmlstring:"+xmlString);

				QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
				
				int status = Integer.parseInt(xmlParser.getTagValue("status"));
				VSUserQuota vsUserQuota = new VSUserQuota();
				// This endpoint reports success as status 1, unlike the video.php calls in this
				// class, which treat 0 as success.
				if(status == 1) {
					// A missing or empty quota value becomes -1, so callers can tell "not
					// reported" apart from a real 0.
					vsUserQuota.setQuotaUsed(xmlParser.getTagValue("quota_used")!=null && !xmlParser.getTagValue("quota_used").equals("")?Integer.parseInt(xmlParser.getTagValue("quota_used")):-1);
					vsUserQuota.setQuotaLimit(xmlParser.getTagValue("quota_limit")!=null && !xmlParser.getTagValue("quota_limit").equals("")?Integer.parseInt(xmlParser.getTagValue("quota_limit")):-1);
				}
				else {
					throw new QtsHttpParameterInvalidException();
				}
				
				return vsUserQuota;
			} catch (Exception e) {
				throw e;
			}
		}
		else
			throw new QtsHttpNotAuthorizedException();
	}
	
	@Override
	public void setTitle(VSMediaEntry mediaEntry, String title, QtsHttpCancelController cancelController) throws Exception {
		if(this.isLogin()) {
			try {
				String baseUrl = String.format("%s%s:%s", (mSession.isSecureConnection()?"https://":"http://"), mSession.getHostName(), (mSession.isSecureConnection()?mSession.getSSLPortNum():mSession.getPortNum()));
				// Only the title is URL-encoded; the media id goes into the query as it stands.
				String params = String.format("a=setTitle&sid=%s&f=%s&title=%s", this.mSession.getSID(), mediaEntry.getMediaId(), URLEncoder.encode(title, "UTF-8"));					
				String destUrl = String.format("%s/video/api/video.php?", baseUrl) + params;
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] setTitle destUrl:"+destUrl);

				QtsHttpResponse response = QtsHttpConnection.setRequest(mSession, destUrl, cancelController);
				switch(response.getResponseCode()) {
				case 84:
				case 96:
					throw new QtsHttpException();
				case 101:
					throw new QtsHttpServerNotExistException();
				case 102:
					throw new QtsHttpSSLCertificateException();
				}

				String xmlString = response.getContent();
				DebugLog.log("[QNAP-QDK]------"+"[QNAP-Video] setTitle xmlstring:"+xmlString);

				QCL_CommonFunctions xmlParser = new QCL_CommonFunctions(xmlString);
				
				int status = Integer.parseInt(xmlParser.getTagValue("status"));
				// Any non-zero status is reported as QtsHttpParameterInvalidException.
				if(status != 0) {
					throw new QtsHttpParameterInvalidException();
				}
			} catch (Exception e) {
				throw e;
			}
		}
		else
			throw new QtsHttpNotAuthorizedException();
	}
}
