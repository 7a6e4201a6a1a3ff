package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController
{
	private boolean isTVRemoteServer = false;
	private Context context;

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
        String destUrl = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), sortField, sortSN, pageSize, hotsFolderCommand, sessionKey);
		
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

			eventListener.executeFinished(1,xmlVideoListData);
		}
		else
		{
			eventListener.executeFinished(7,null);
		}
		return;
	}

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
			} 
			catch (SAXException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}

			eventListener.executeFinished(1,xmlVideoListData);
		}
		else
		{
			eventListener.executeFinished(7,null);
		}
		return;
	}
	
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

            eventListener.executeFinished(1, xmlVideoListData);
		}
		else
		{
            eventListener.executeFinished(7, null);
		}
		return;
	}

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
		            	
		            	XMLGettersSettersAuthLogin authData = XMLHandlerAuthLogin.getXMLData();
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
			e.printStackTrace();
		}
		return "1";
	}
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
			String buAse64Password = new String(base.encode(server.getPassword().getBytes("UTF-8")));
            String destUrl = "";
            boolean isSSL = false;
            if (!hostName.equals("") && server.getSSL().equals("1"))
                isSSL = true;
			destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?user=%s&pwd=%s&from=gphone", hostName, port, server.getUsername(), buAse64Password);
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

	public String getFWVersion(String hostName, String port, String isSSLConnection, QBW_CommandResultController cmdResultController)
	{
        if (cmdResultController != null) {
            if (cmdResultController.isCancelled()) {
                return "";
            }
        }

        try {

            boolean isSSL = false;
            if (!hostName.equals("") && isSSLConnection.equals("1"))
                isSSL = true;
            String destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?&from=gphone", hostName, port);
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

}
