/*
 * Discovers NAS devices on the local network over UDP broadcast and/or multicast and reports a
 * sorted device list to a UI handler. The constructor normalises the UDP type, starts a dedicated
 * thread whose handler parses received packets, and creates the control points the UDP type
 * selects. In async mode the control points deliver packets to mPacketReceivedEvent, which posts
 * them to that thread. The parser reads the reply's tags, filters models, skips MAC addresses
 * already listed, appends new devices to mServerList and sends a sorted copy to the UI handler.
 * stopSearchNAS stops the control points and quits the parse thread, which only the constructor
 * creates.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.lanmetro.qdk.qtsudp.QtsUdpInterface;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.protocol.QtsUdpProtocols;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.cybergarage.upnp.DeviceList;

public class QtsUdpSearchController implements QtsUdpInterface{
	/**
	 * Lets a client veto parsed devices: returning true keeps that device out of mServerList and
	 * out of every later UI update.
	 */
	public interface QtsUdpSearchControllerInterface {
		boolean SkipThisDevice(QtsUdpRemoteNAS device);
	}
	public static final String TAG = "SearchController - ";

	/**
	 * The what of messages sent to the UI handler; their obj is a sorted ArrayList copy of the
	 * server list.
	 */
	public static final int SEARCH_UPDATE_UI_SERVER_LIST = 0;
	
    public final static int SORTING_TYPE_NONE	 	= 0;
    public final static int SORTING_TYPE_NAME	 	= 1;
    /**
     * setSortingType accepts 0 through this value inclusive, and sortingServerList sorts by name
     * for every accepted value except SORTING_TYPE_NONE.
     */
    public final static int SORTING_TYPE_COUNT	 	= 2;

    /**
     * Bit flags: mUdpType 3 sets both bits, so both control points are created and started.
     */
    public final static int UDP_TYPE_BROADCAST		 	= 1;
    public final static int UDP_TYPE_MULTICAST		 	= 2;

	public final static int SUPPORT_JBOD	 		= 1;
	public final static int SUPPORT_SWITCH	 	= 2;


	public static final int UNKNOW_SEARCH           = 0;
	public static final int UPNP_SEARCH     		= 1;
	public static final int UDP_SEARCH     			= 1<<1;
	/**
	 * Equals 3 (2 | 1). searchMethod is only ever compared with ==, so UPNP_SEARCH alone matches
	 * neither UDP branch: no control point is created, and start returns true without starting
	 * anything.
	 */
	public static final int UDP_ASYNC_SEARCH     			= 1<<1 | 1;


	
private DeviceList devicelist; 

private int searchMethod  = UNKNOW_SEARCH;

    /*
     * SUPPORT_JBOD bit   : include JBOD devices (otherwise they are filtered out)
     * SUPPORT_SWITCH bit : include switch devices (otherwise they are filtered out)
     */
    private int mSupportBit = 0;
	
	private QtsUdpControllPoint mBroadcastControlPoint = null;	
	private QtsMulticastControllPoint mMulticastControlPoint = null;

	/**
	 * May be null; packets are then still parsed into mServerList, but nothing is reported.
	 */
	private Handler mUpdateUIServerListHandler = null;
    
	private HandlerThread mParsePacketHandlerThread = null;
	private Handler mParsePacketHandler = null;	
	/**
	 * Created on the parse thread by the first accepted reply; adds and duplicate scans lock on
	 * the list itself.
	 */
	private ArrayList<QtsUdpRemoteNAS> mServerList = null;
	
	private int mSortingType = SORTING_TYPE_NAME;
	
	private int mUdpType = UDP_TYPE_BROADCAST;
	private QtsUdpSearchControllerInterface mQtsUdpSearchControllerInterface = null;
	
    public QtsUdpSearchController(Context context, int searchMethod, Handler updateServerListUIHandler)
    {
    	this(context, searchMethod, UDP_TYPE_BROADCAST, updateServerListUIHandler);
    }

    public QtsUdpSearchController(Context context, int searchMethod, int udpType, Handler updateServerListUIHandler)
    {
    	this(context, searchMethod, udpType, 0, updateServerListUIHandler);
    }
    
    public QtsUdpSearchController(Context context, int searchMethod, int udpType, int supportbit, Handler updateServerListUIHandler)
    {
    	// Defaults: supportbit 0, so JBOD and switch models are filtered out, and UDP port 8097.
    	this(context, searchMethod, udpType, supportbit, 8097, updateServerListUIHandler);
    	
    }   

    public QtsUdpSearchController(Context context, int searchMethod, int udpType, int supportbit, int udpPort, Handler updateServerListUIHandler)
    {

    	this.searchMethod = searchMethod;
    	mUpdateUIServerListHandler = updateServerListUIHandler;
    	
    	mUdpType = udpType;
    	mSupportBit = supportbit;
    	
    	// A type with neither bit set, such as 0 or 4, falls back to broadcast only.
    	if ( ((mUdpType & UDP_TYPE_BROADCAST) == 0) && ( (mUdpType & UDP_TYPE_MULTICAST) == 0) ) mUdpType = UDP_TYPE_BROADCAST;
    	
    	if (mParsePacketHandlerThread == null && mParsePacketHandler == null) {
        	// Initial parse packet thread and handler 
        	mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
        	mParsePacketHandlerThread.start();
    		// Bound to the new thread's looper, so packets are parsed one at a time in arrival
    		// order, and every mServerList change happens on that thread.
    		mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) {
    			@Override
    			public void handleMessage(Message message) {
    				final QtsUdpPacketReceivedEventParam param = (QtsUdpPacketReceivedEventParam)message.obj;
    				if (param == null) return ;
    				
    				final byte[] recvPacket = param.getByteArrayData();
    				if (recvPacket == null) return ;
    				
    				int cmdId = QtsUdpProtocols.getCmdHeaderCommandId(recvPacket);
    				// Only replies with command id 1 are handled; all others are dropped silently.
    				if (cmdId != 1) return ;
    				
    				String oriAddr = param.getLocalAddress();
    				// Keeps the text after the first slash; with no slash, indexOf gives -1 and
    				// the whole string is kept.
    				String addr = oriAddr.substring(oriAddr.indexOf("/")+1, oriAddr.length());
    				
    				byte [] bServerName = new byte[23412];
    				int bServerNameLen = QtsUdpProtocols.getTagData(recvPacket, recvPacket.length, 1, bServerName, bServerName.length);
    				// The returned length is reduced by one before decoding, so a length of 6
    				// yields 5 characters, and 0 or less yields an empty name.
    				String serverName = new String(bServerName, 0, bServerNameLen > 0 ? bServerNameLen - 1 : 0);
    				
    				byte [] bModelName = new byte[1024];
    				int bModelNameLen = QtsUdpProtocols.getTagData(recvPacket, recvPacket.length, 40, bModelName, bModelName.length);
    				String modelName = new String(bModelName, 0, bModelNameLen > 0? bModelNameLen - 1: 0);

    				byte [] bInternalModelName = new byte[1024];
    				int bInternalModelNameLen = QtsUdpProtocols.getTagData(recvPacket, recvPacket.length, 41, bInternalModelName, bInternalModelName.length);
    				String internalModelName = new String(bInternalModelName, 0, bInternalModelNameLen > 0? bInternalModelNameLen - 1: 0);
    				
    				// Rejected models stop here, before the remaining tags are read.
    				if (!isSupportModel(modelName, internalModelName)) return;
    				
    				byte [] bNASID = new byte[1024];
    				int bNASIDLen = QtsUdpProtocols.getTagData(recvPacket, recvPacket.length, 73, bNASID, bNASID.length);
    				String nasID = new String(bNASID, 0, bNASIDLen > 0?bNASIDLen - 1: 0);

    				byte [] bMycloudNAS = new byte[1024];
                    QtsUdpProtocols.getTagData(recvPacket, recvPacket.length, 552, bMycloudNAS, bMycloudNAS.length);
    				// Decoded from the whole 1024-byte buffer, not the returned length, so
    				// trailing zero bytes stay in the string until the trim at the builder removes
    				// them.
    				String MycloudNASTemp = new String(bMycloudNAS,0,bMycloudNAS.length);
    				boolean mycloudnasNotEmpty=false;
                    	for (int i=0;i<bMycloudNAS.length;i++)
                    	{
                    		if (bMycloudNAS[i] !=0)
                    		{
                    			mycloudnasNotEmpty=true;
                    		}
                    	}
                    // If the tag left every byte zero, the value becomes an empty string.
                    if (!mycloudnasNotEmpty)
                    {
                    	MycloudNASTemp = "";
                    }
                    
                    if (!MycloudNASTemp.isEmpty())
                    {
                    	if (MycloudNASTemp.equals(""))
                    	{
                    		MycloudNASTemp="";
                    	}
                    }
					int secureBit = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 621);

					byte [] ncuid = new byte[1024];
					int nCuidLen = QtsUdpProtocols.getTagData(recvPacket, recvPacket.length, 629, ncuid, ncuid.length);
					String nasCuid = "";
					// An absent or empty tag leaves nasCuid empty, so setNasCuid is skipped below.
					if (nCuidLen > 0) {
						nasCuid = new String(ncuid, 0, nCuidLen > 0 ? nCuidLen - 1 : 0);
					}

    				boolean filterThisModel = false;
    				// Only used with an all-zero MAC to drop the reply further down; these
    				// prefixes are otherwise listed normally.
    				if (modelName.toLowerCase().startsWith("tgb") || modelName.toLowerCase().startsWith("qgenie")){
    					filterThisModel = true;
					}
    				
    				
    				
    				String macAddr = QtsUdpProtocols.getCmdHeaderMacAddress(recvPacket);
					int isConfigured = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 32);
    				String version = QtsUdpProtocols.getVersionNumber(recvPacket, recvPacket.length);
    				// clear ncuid
					for (int i = 0; i < ncuid.length; i++) {
					    ncuid[i] = 0;
                    }
					
					int isWebEnable = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 257);
					int isSslWebEnable = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 258);
    			    int isSslAdminEnable = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 259);
    				int systemPort = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 53);
					// Each port becomes -1 when it is not positive, and the web and secure ports
					// also become -1 when their enable flag is 0. For example, webPort 8080 with
					// isWebEnable 0 reaches the builder as "-1".
					if (systemPort <= 0) {
						systemPort = -1;
					}
    				int securedAdminPort = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 263);
					if (securedAdminPort <= 0 || isSslAdminEnable == 0) {
						securedAdminPort  = -1;
					}
    				int webPort = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 261);
					if (webPort <= 0 || isWebEnable == 0) {
						webPort  = -1;
					}
    				int securedWebPort = QtsUdpProtocols.getTagDataInt(recvPacket, recvPacket.length, 262);
					if (securedWebPort <= 0 || isSslWebEnable == 0) {
						securedWebPort  = -1;
					}
    				
    				boolean isServerListContainThisDevice = false;
    				boolean isVPNMacAddress = false;

    	    		if(mServerList == null) {
    	    			mServerList = new ArrayList<QtsUdpRemoteNAS>();
    	    		} 
    	    		else if ( mServerList.size() > 0) {//check the item wait to be added is in serverlist	    			
    	    			synchronized( mServerList ) {
    	    				for (QtsUdpRemoteNAS nas : mServerList) {
    	    					// Deduplicates by MAC, so a device that answers several times, or
    	    					// over both broadcast and multicast, is kept with its first
    	    					// reply's data.
    	    					if (nas.getIdentifiedMACValue().equals(macAddr)) {   	    						
    	    						isServerListContainThisDevice = true;
    	    					}    				
    	    				}
    	    			}
    	    		}
    	
    	    		// A filtered-prefix model that reports an all-zero MAC is treated as a VPN
    	    		// address and not added.
    	    		if (filterThisModel && macAddr.equals("00-00-00-00-00-00")) isVPNMacAddress = true;

    	    		QtsUdpProtocols.getMacAddressListInBytes(recvPacket);

    	    		String realMacAddress = "";
    	    		if (macAddr != null) {
    	    			realMacAddress = macAddr;
    	    		}
    	    		
    	    		if ( (false == isServerListContainThisDevice) && (false == isVPNMacAddress) ) {
						QtsUdpRemoteNAS.Builder builder = new QtsUdpRemoteNAS.Builder();
						builder.setServerName(serverName.trim())
								.setIpAddress(addr.toString())
								.setConfigured(isConfigured == 1)
								.setSystemPort(Integer.toString(systemPort))
								.setSecureSystemPort(Integer.toString(securedAdminPort))
								.setWebServerPort(Integer.toString(webPort))
								.setSecureWebServerPort(Integer.toString(securedWebPort))
								.setMacAddress(realMacAddress)
								.setIdentifiedMACValue(macAddr)
								.setFirmwareVersion(version)
								.setIsSecureWebEnable(isSslWebEnable == 1)
								.setIsSecureAdminEnable(isSslAdminEnable == 1)
								.setModelName(modelName)
								.setInternalModelName(internalModelName)
								.setDisplayModelName(nasID)
								.setMycloudnas(MycloudNASTemp.trim())
								.setIsForceSSL(secureBit == 1);
        	    		QtsUdpRemoteNAS server = builder.build();
						if (!TextUtils.isEmpty(nasCuid)) {
							server.setNasCuid(nasCuid.trim());
						}
        	    		// With no callback set, every new device is added.
        	    		if (mQtsUdpSearchControllerInterface == null || 
        	    				(mQtsUdpSearchControllerInterface != null && !mQtsUdpSearchControllerInterface.SkipThisDevice(server))
        	    				 )
        	    		{
	    	        		synchronized( mServerList ) {
	    		    			mServerList.add(server);
	    	    			}
        	    		}
    	    		}

    	    		// Sent for every accepted reply, duplicates included, so the UI can receive
    	    		// the same list many times.
    	    		if (mUpdateUIServerListHandler != null) {
    	    			Message msg = Message.obtain();
    	    			if (msg == null) return;
    	    			msg.what = SEARCH_UPDATE_UI_SERVER_LIST;
    	    			// sortingServerList returns a copy, so later adds on the parse thread do
    	    			// not change the list the UI holds.
    	    			msg.obj = sortingServerList(mServerList);
    	    			mUpdateUIServerListHandler.sendMessage(msg);
    	    		}
    			}
    		};
        }

    	// Other search methods create no control points; start and stop check each one for null.
    	if (searchMethod == UDP_SEARCH || searchMethod == UDP_ASYNC_SEARCH) {
    		if ((mUdpType & UDP_TYPE_BROADCAST) != 0) mBroadcastControlPoint = new QtsUdpControllPoint(udpPort);
    		if ((mUdpType & UDP_TYPE_MULTICAST) != 0) mMulticastControlPoint = new QtsMulticastControllPoint();
    	}
    }

	public void setQtsUdpSearchControllerInterface(QtsUdpSearchControllerInterface l) {mQtsUdpSearchControllerInterface = l;}

	/**
	 * Returns start's result; a SocketException from start yields false. search's return value is
	 * ignored.
	 */
	@Override
	public boolean startSearchNAS() {
		boolean bRet = false;
		try{
		bRet = start();
		}catch (SocketException e) {
			e.printStackTrace();
		}
		if(bRet)
			search();
		return bRet;
	}
	@Override
	public boolean stopSearchNAS() {
    	stop();
    	destroy();
        return true; 
	}
    /*
     * 1. Start the broadcast and/or multicast control points
     */
    private boolean start() throws SocketException{
    
    	if(searchMethod == UNKNOW_SEARCH)
    		return false;
    	else if (searchMethod == UDP_SEARCH) {

            // This branch starts the control points without passing mPacketReceivedEvent; only the
            // async branch hands it over.
            if (mBroadcastControlPoint != null && ((mUdpType & UDP_TYPE_BROADCAST) != 0) ) mBroadcastControlPoint.start();
            if (mMulticastControlPoint != null && ((mUdpType & UDP_TYPE_MULTICAST) != 0) ) mMulticastControlPoint.start();

    	} else if (searchMethod == UDP_ASYNC_SEARCH) {
            
            if (mBroadcastControlPoint != null && ((mUdpType & UDP_TYPE_BROADCAST) != 0) ) mBroadcastControlPoint.asyncStartEx(mPacketReceivedEvent);
            if (mMulticastControlPoint != null && ((mUdpType & UDP_TYPE_MULTICAST) != 0) ) mMulticastControlPoint.asyncStartEx(mPacketReceivedEvent);
    	}

        return true;
    }
    
    /*
     * 2. Search local server
     */
    private boolean search()
    {
    	return searchMethod != UNKNOW_SEARCH;
    }

    /*
     * 3. Stop listening response
     */
    private boolean stop() {
    	
    	if(searchMethod == UNKNOW_SEARCH){
    		return false;
    	} else if (searchMethod == UDP_SEARCH) {
    		if (mBroadcastControlPoint != null) mBroadcastControlPoint.stop();
    		if (mMulticastControlPoint != null) mMulticastControlPoint.stop();

    	}else if (searchMethod == UDP_ASYNC_SEARCH) {
    		if (mBroadcastControlPoint != null) mBroadcastControlPoint.stop();
    		// In async mode, multicast is stopped with asyncStop while broadcast uses stop.
    		// removeMessages(0) drops queued packets that have not yet been parsed.
    		if (mMulticastControlPoint != null) mMulticastControlPoint.asyncStop();
			if(mParsePacketHandler!=null)
				mParsePacketHandler.removeMessages(0);
    	}
    	
        return true;
    }

    /*
     * 4.Destroy all instance of handles & threads
     */
    private void destroy() {
    	
    	stop();

    	// Quitting the looper ends the parse thread, but mParsePacketHandler stays set, so packets
    	// fired afterwards are posted to a quit looper and never parsed.
    	if (mParsePacketHandler != null && mParsePacketHandlerThread != null) {
	        mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread); 
	        HandlerThread tempThread = mParsePacketHandlerThread;
	        mParsePacketHandlerThread = null;
	        tempThread.getLooper().quit();
    	}
    }
    
    /*
     * 5.reset the result (NAS list)
     */
    private void reset()
    {
		// remove all results
    	if(mServerList!=null)
    		mServerList.clear();
    }
    
    /*
     * 6.Get remote NAS type
     */
    @Override
    public QtsUdpRemoteNASType GetRemoteNASType(QtsUdpRemoteNAS device)
    {
    	if (device == null) return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_UNKNOWN;
    	String modelName = device.getModelName().toLowerCase();
    	if (modelName == null) return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_UNKNOWN;
    	
    	// The same two prefixes the parser checks map to the matching enum type; every other model
    	// is a regular NAS.
    	if (modelName.startsWith("tgb") || modelName.startsWith("qgenie")) return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE;
    	
    	return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_NAS;
    }
    
    
    private int getSortingType() {
    	return mSortingType;
    }
    
    private void setSortingType(int sortingType) {
    	// Out-of-range values are ignored and leave the current sorting type.
    	if (sortingType < 0 || sortingType > SORTING_TYPE_COUNT) {
    		return;
    	}
    	
    	mSortingType = sortingType;
    }
    
    
	/**
	 * Rejects "nmp" models always. "tr" and "tl" models need SUPPORT_JBOD, and "qgd" models whose
	 * internal name ends in "switch" need SUPPORT_SWITCH; all others pass. A null name throws, the
	 * exception is caught, and the model is accepted.
	 */
	private boolean isSupportModel(String mModelName, String mInternalModelName) {
		boolean isSupport = true;
		try {
			String modelName = mModelName.toLowerCase();
			if (modelName.startsWith("nmp")) {
				isSupport = false;
			} else if (modelName.startsWith("tr") || modelName.startsWith("tl")) {
				isSupport = ((mSupportBit & SUPPORT_JBOD) > 0);
			} else if (modelName.startsWith("qgd")) {
				String internalName = mInternalModelName.toLowerCase();
				if (internalName.endsWith("switch")) isSupport = ((mSupportBit & SUPPORT_SWITCH) > 0);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return isSupport;
	}
	
	private ArrayList<QtsUdpRemoteNAS> sortingServerList(ArrayList<QtsUdpRemoteNAS> inputList) {
    	
    	if (inputList == null) return null;
    	
    	// A shallow copy, so sorting never reorders mServerList itself.
    	ArrayList<QtsUdpRemoteNAS> tempList = (ArrayList<QtsUdpRemoteNAS>)inputList.clone();
    	
    	if (mSortingType == SORTING_TYPE_NONE || tempList == null) return tempList;
    	if ( tempList.size() <= 1) return tempList;
    	
    	Collections.sort(tempList, new Comparator<QtsUdpRemoteNAS>() {
    		@Override
    		public int compare(QtsUdpRemoteNAS object1, QtsUdpRemoteNAS object2)
    		{
    			// Null or empty names sort first, and two of them compare equal; others compare
    			// case-insensitively. For example, "", "beta", "Alpha" sorts to "", "Alpha",
    			// "beta".
    			String name1 = object1.getServerName();
                if(name1 == null || !(name1.length() > 0) )
                	return (object2.getServerName() == null || !(object2.getServerName().length() > 0)) ? 0 : -1;                
                String name2 = object2.getServerName();
                if(name2 == null || !(name2.length() > 0) )
                	return 1;
                    
            	return name1.compareToIgnoreCase(name2);
    		}
    	});
    	
        return tempList;
    }
    
	/**
	 * The async control points' callback: it wraps each packet as a what 0 message for the parse
	 * thread, and drops it if that handler is null.
	 */
	private QtsUdpPacketReceivedEvent mPacketReceivedEvent = new QtsUdpPacketReceivedEvent() {
		@Override
		public void fire(QtsUdpPacketReceivedEventParam param) {
			if (param == null) return;

			Message msg = Message.obtain();
			if (msg == null) return;
			
			msg.what = 0;
			msg.obj = param;
			
			if (mParsePacketHandler != null) {
				mParsePacketHandler.sendMessage(msg);
			}
		}
	};
	
	
}
