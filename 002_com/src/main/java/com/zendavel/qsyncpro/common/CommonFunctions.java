/*
 * Parses an XML string into a DOM once, in the constructor, and looks up the first or an indexed
 * element by tag name; when parsing failed, the lookups give empty, zero or null results. Static
 * helpers return to the Splash screen, end the app's process and check file names for emptiness,
 * forbidden characters and a leading dot or slash.
 */
package com.zendavel.qsyncpro.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zendavel.qsyncpro.commonModule.Splash;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CommonFunctions 
{
	
	String xmlString;
	DocumentBuilderFactory factory;
    DocumentBuilder db;
    InputSource inStream;
    Document doc;
	public CommonFunctions (String xmlString)
	{
		this.xmlString = xmlString;

		try 
		{
			factory = DocumentBuilderFactory.newInstance();
			// Entity references are not expanded and, where the parser supports the features,
			// external general and parameter entities are not loaded; a parser without them still
			// parses with expansion off.
			factory.setExpandEntityReferences(false);
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e2)
			{
				// the parser does not support these features
			}
            db = factory.newDocumentBuilder();
            inStream = new InputSource();
		
            inStream.setCharacterStream(new StringReader(this.xmlString));
            
            doc = db.parse(inStream);
		}
		catch (Exception e1) 
		{
			// A malformed string ends here with doc null, and the getters then find no element.
			e1.getMessage();
		}
	}
	
	 /**
	  * Returns the trimmed text of the first child of the first element named tag. It returns ""
	  * when the tag is absent, has no child, or that child's value is null or empty; for example,
	  * <name> a </name> gives "a".
	  */
	 public final String getTagValue(String tag)
	  {
	    String value = "";
	    
	    if (this.doc != null)
	    {
	      Element el = (Element)this.doc.getElementsByTagName(tag).item(0);
	      if ((el != null) && (el.hasChildNodes()) && 
	        (el.getFirstChild().getNodeValue() != null) &&
	        (el.getFirstChild().getNodeValue().length() != 0)) {
	        value = el.getFirstChild()
	          .getNodeValue().trim();
	      }
	    }
	    if (value == null) {
	      value = "";
	    }
	    
	    return value;
	  }
	 
	  public final String getAttribute(String tag, String attribute)
	  {
	    String value = "";
	    // Only the first element with this tag is searched, and the loop keeps the last matching
	    // attribute; "" comes back when the element or the attribute is missing.
	    Element el = this.doc != null ? (Element)this.doc.getElementsByTagName(tag)
	      .item(0) : null;
	    if (el == null) {
	      return value;
	    }
	    NamedNodeMap attr = el.getAttributes();
	    for (int atr = 0; atr < attr.getLength(); atr++) {
	      if (attr.item(atr).getNodeName().equals(attribute)) {
	        value = attr.item(atr).getNodeValue();
	      }
	    }
	    return value;
	  }
	  
	
	public final Document getDoc()
	{
		return doc;
	}
	
	public final int getXMLNodeCount(String tag){
	    NodeList nodeList = doc != null ? doc.getElementsByTagName(tag) : null;
	    if(nodeList !=null){
	    	return nodeList.getLength();
	    }
	    return 0;
	}
	
	/**
	 * An index past the end falls back to the first element, so with two item elements an index of
	 * 5 returns the first one's text. It returns null when no element has this tag or the document
	 * did not parse, and "" for an element with no child.
	 */
	public final String getTagValueByIndex(String tag,int index){
	    NodeList nodeList = doc != null ? doc.getElementsByTagName(tag) : null;
	    Node nod = null;
	    if(nodeList !=null){
	    	if(index < nodeList.getLength()){
	    		nod = nodeList.item(index);
	    	}
	    	else {
	    		nod = nodeList.item(0);
	    	}
	    	
	    }
	    
	    if(nod != null){
	    	if(nod.getFirstChild()!=null)
	    		return nod.getFirstChild().getNodeValue();
	    	else
	    		return "";
	    }
	    return null;
	}

	public static void backToLogin(Context context,QCL_Server myServer){
		Intent it = new Intent();
		it.setClass(context, Splash.class);
		// Activities above an existing Splash in the task are closed rather than a new Splash
		// being stacked on top of them.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("server", myServer);
		context.startActivity(it);
	}
	
	public static void killProcess(Context context){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are cleared first, since posted notifications would otherwise outlive the
		// killed process.
		notificationManager.cancelAll(); 
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static String getRefinedFileName(String filename){
		return filename.trim();
	}
	
	/**
	 * Returns true only when the trimmed name is non-empty and the untrimmed name contains none of
	 * / | \ : ? * < > "; for example, " a.txt " passes, while "a:b" and "   " fail.
	 */
	public static boolean validateFileName(String filename)
	{
		if(!getRefinedFileName(filename).equals(""))
			if(!filename.contains("/"))
				if(!filename.contains("|"))
					if(!filename.contains("\\"))
						if(!filename.contains(":"))
							if(!filename.contains("?"))
								if(!filename.contains("*"))
									if(!filename.contains("<"))
										if(!filename.contains(">"))
											if(!filename.contains("\""))
												return true;
			return false;
	}
	
	/**
	 * Rejects names starting with "." or "/" and does no trimming, so ".hidden" fails but "
	 * .hidden" passes.
	 */
	public static boolean validateFileNameStartWith(String filename)
	{
		if(!filename.startsWith("."))
				if(!filename.startsWith("/"))
					return true;
		return false;
	}
}
