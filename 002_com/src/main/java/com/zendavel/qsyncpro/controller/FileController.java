/*
 * Checks and creates folders under external storage, serializes a DOM document to a string, and
 * saves or loads text in the app's cache and private files areas. The cache pair read(server,…)
 * and write(server,…) derive the same file name from a folder ID and a server. Text written by one
 * is found by the other only while both keep that derivation identical. The context pair
 * read(context,…) and write(context,…) store strings in the app's private files area, and
 * isFileExist(context,…) tests whether such a file is there.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.talraren.util.UtilString;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class FileController {
 


    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only or absent gives false.
     */
    public static boolean checkExternalStorageMount() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
     
    
    /**
     * Serializes doc as UTF-8 with standalone set to true, walking from the document element, so
     * nodes outside the root element are not written. Errors during setup or endDocument are
     * rethrown as RuntimeException, while errors inside elements are logged by dealNode.
     */
    public static String xmltoStr(Document doc){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            serializer.setOutput(writer);
            //start serial document
            serializer.startDocument("UTF-8", true);
            //start deal  element node
            Element element = doc.getDocumentElement();
            dealNode(element, serializer);
            
            serializer.endDocument();
            return writer.toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Writes one node depth-first: an element's tag, then its attributes, then its children. Text,
     * comment and CDATA nodes return early because they have no tag. An error is logged and ends
     * output for that node only, so the parent goes on with its next child and the result can be
     * incomplete XML.
     */
    private static void dealNode(Node node, XmlSerializer serializer) {
        try
        {
             if(node.getNodeType() == Node.TEXT_NODE){
                 serializer.text(node.getNodeValue());
                 return;
             }
             // Comments and CDATA sections are written as what they are, not as tags.
             if(node.getNodeType() == Node.COMMENT_NODE){
                 serializer.comment(node.getNodeValue());
                 return;
             }
             if(node.getNodeType() == Node.CDATA_SECTION_NODE){
                 serializer.cdsect(node.getNodeValue());
                 return;
             }
            //start tag tagName  
            serializer.startTag("", node.getNodeName());
            //if the tag has text
            String text = node.getNodeValue();
            if(text!=null){
                //set tag text
                serializer.text(text);
            }
            //start deal attribute
            NamedNodeMap attributes = node.getAttributes();
            // A node with no attribute map skips the attribute loop but still gets its children and endTag.
            int size = attributes==null ? 0 : attributes.getLength();
            for(int i=0;i<size;i++)
            {
                Node nd = attributes.item(i);
                //set key value 
                serializer.attribute("", nd.getNodeName(), nd.getNodeValue());
            }
            NodeList childNodes = node.getChildNodes();
            int length = childNodes.getLength();
            for(int i=0;i<length;i++){
                Node child = childNodes.item(i);
                dealNode(child, serializer);
            }
            
            // Closes with the same name passed to startTag, keeping the serializer's open-tag
            // stack balanced.
            serializer.endTag("", node.getNodeName());
        } catch (IllegalArgumentException e) {
        	DebugLog.log(e);
        } catch (IllegalStateException e) {
        	DebugLog.log(e);
        } catch (IOException e) {
        	DebugLog.log(e);
        }
    }

    public static boolean isFileExist(String filename) {
        // filename is resolved against the external storage root.
        String FLASH_file = Environment.getExternalStorageDirectory().toString();
        File f = new File(FLASH_file, filename);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPathFileExist(String filePath) {         
         File file = new File(filePath);
         if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }
 
    
    /**
     * Creates only one folder level under the external storage root; a missing parent is not
     * created.
     */
    public static boolean mkdir(String sdDir) {
        String sdcard = Environment.getExternalStorageDirectory().toString();
        File f = new File(sdcard, sdDir);
        try {
            if(f.exists())
            {
                return true;
            }
            else
            {
                f.mkdir();
                return true;
            }
        } catch (Exception e) {
        	DebugLog.log(e);
        }
        return false;
    }

    /**
     * Checks existence after getTempDirectoryFile has tried mkdirs, so true means the temp folder
     * is there afterwards.
     */
    public static boolean createTempDirectory() {
        boolean result = false;
        File isFileExit = getTempDirectoryFile("");
        if(isFileExit.exists()){
            result = true;
        }
        return result;   
    }

    /**
     * Returns the temp folder under external storage, or a subfolder named folderID inside it,
     * creating any missing levels with mkdirs. A null folderID is treated as empty and yields the
     * temp folder itself.
     */
    public static File getTempDirectoryFile(String folderID) {
        if(folderID == null){
            folderID = "";
        }
        File folderFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + UtilString.getTempFolderPath(), folderID);
        if (!folderFilePath.exists()) {
			DebugLog.log("200724 - mkdirs:"+folderFilePath.getPath());
        	folderFilePath.mkdirs();
        }
        return folderFilePath;   
    }
    
    /**
     * Copies orginFile in 8 KB chunks to newFile, resolved against the external storage root. The
     * nested finally closes the input first and still closes the output if closing the input
     * throws.
     */
    @Deprecated
    public static boolean copyFile(String newFile, File orginFile) {
        String FLASH_file = Environment.getExternalStorageDirectory()
                .toString();
        try {
            File f2 = new File(FLASH_file, newFile);
            InputStream in = new FileInputStream(orginFile);
            OutputStream out = null;
            try {
                out = new FileOutputStream(f2);

                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                try {
                    in.close();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
            return true;
        } catch (FileNotFoundException ex) {
        	DebugLog.log("File Not Found Exception: " + ex.toString());
        } catch (IOException e) {
        	DebugLog.log("IO Exception: " + e.toString());
        }
        return false;    
    }
    
    /**
     * Makes sure addPath exists under internalFile, creating only the last level; mkdir returns
     * false when it cannot create the folder, for example when a parent is missing.
     */
    public static boolean checkDirectory (File internalFile,String addPath) { 
            File newDire = new File(internalFile,addPath);
            if(newDire.exists()){
                return true;
            }
            else{
            	DebugLog.log("200724 - mkdir:"+newDire.getPath());
                return new File(internalFile, addPath).mkdir(); 
            }
    } 

   /**
    * Loads cached text for fileID. A fileID other than root is normalised with formatDir,
    * URL-encoded and passed through replaceBlank, then replaced by the decimal hashCode of the
    * result, which may start with a minus sign. The file sits in a subfolder named by the hashCode
    * of the server's unique ID. It falls back to the cache root when there is no server, the ID is
    * empty, or the subfolder cannot be created.
    */
   public static String read(QCL_Server server, String fileID, Context context) {
        if("root".equals(fileID) == false){
            String folderName = SyncUtils.formatDir(fileID);
            try {
                folderName = ListController.replaceBlank(URLEncoder.encode(folderName, "UTF-8")); 
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }           
            fileID = String.valueOf(folderName.hashCode());
        }
            File cacheDir = context.getCacheDir(); 
            String userFolderID=""; 
            if (server != null && !server.getUniqueID().isEmpty()) {
                userFolderID = String.valueOf(server.getUniqueID().hashCode());
                if(checkDirectory(cacheDir, userFolderID + "/")){ 
                    userFolderID = userFolderID +"/"; 
                }
                else{
                    userFolderID=""; 
                }
            } 

        // Must match the location that write builds, or cached text cannot be found again.
        fileID = SyncUtils.formatDir(cacheDir.getAbsolutePath())+userFolderID+fileID;
        File file = new File(fileID);
        // A missing file or a folder at this path gives an empty string, the same as a read error.
        if( file.isDirectory() || !file.exists() ){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
        	reader = new BufferedReader(new FileReader(fileID));
        	String line;
        	while((line = reader.readLine()) != null) {
        		// Each line is rejoined with the platform line separator, so the result ends with
        		// one even when the file did not.
        		sb.append(line).append(System.getProperty("line.separator"));
        	}
        } catch (FileNotFoundException e) {
        	DebugLog.log(e);
        	return "";
        } catch (IOException e) {
        	DebugLog.log(e);
        	return "";
        } finally {
        	try {
        		if(reader != null)
        			reader.close();
        	} catch (IOException e) {
        		DebugLog.log(e);
        	}
        }        
        return sb.toString();
    }

    /**
     * Stores data under the same derived name and per-server subfolder as read; nothing is written
     * when the cache directory is not writable.
     */
    public static boolean write(QCL_Server server, String fileID, String data, Context context) {
        File cacheDir = context.getCacheDir();  
        if("root".equals(fileID) == false){
            String folderName = SyncUtils.formatDir(fileID);
            try {
                folderName = ListController.replaceBlank(URLEncoder.encode(folderName, "UTF-8")); 
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }             
            fileID = String.valueOf(folderName.hashCode());
            
        }

        String userFolderID="";

            if (server != null && !server.getUniqueID().isEmpty()) {
                userFolderID = String.valueOf(server.getUniqueID().hashCode());
                if(checkDirectory(cacheDir, userFolderID + "/")){ 
                    userFolderID = userFolderID +"/"; 
                }
                else{
                    userFolderID=""; 
                }
            }
        if (cacheDir.canWrite()) {
            try {
                File jsonFile = new File(cacheDir, userFolderID+fileID);
                DebugLog.log("file path: "+jsonFile.getAbsolutePath());
                // FileWriter without append truncates first, so each call replaces the whole cache
                // entry.
                FileWriter filewriter = new FileWriter(jsonFile);
                BufferedWriter bufferedWriter = new BufferedWriter(filewriter);
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (IOException e) {
				DebugLog.log(e);
            }
        }
        return true;
    }
   
    
    
    //add the new interface for local file
    
    public static boolean isFileExist(Context context, String fileID) {
        // Tests for a file in the app's private files area by opening and closing it. Only
        // FileNotFoundException means absent; an IOException from close comes after a successful
        // open, so it still returns true.
        try {
            context.openFileInput(fileID).close();
            return true;
        } catch (FileNotFoundException e) {
        	DebugLog.log(e);
            return false;
        } catch (IOException e) {
        	DebugLog.log(e);
            return true;
        }
    }
    
    /**
     * Reads a private file byte by byte. Casting each byte to char gives the same character that
     * ISO-8859-1 would, so getBytes with that charset restores the original bytes, which are then
     * decoded as UTF-8. For example, é stored as bytes C3 A9 becomes the chars Ã and ©, then C3 A9
     * again, then é. A missing or unreadable file gives an empty string.
     */
    public static String read(Context context, String fileID) {
        try {
            FileInputStream fis = context.openFileInput(fileID);
            StringBuffer sb = new StringBuffer();
            int ch;
            while((ch = fis.read()) != -1) {
                sb.append((char) ch);
            }
            fis.close();
            String returnData= sb.toString();
            return new String(returnData.getBytes("ISO-8859-1"),"UTF-8");
        } catch (FileNotFoundException e) {
        	DebugLog.log(e);
            return "";
        } catch (IOException e) {
        	DebugLog.log(e);
            return ""; 
        }
    }
    
    /**
     * Replaces any earlier content, since MODE_PRIVATE does not append. getBytes uses the platform
     * default charset, UTF-8 on Android, which matches the UTF-8 decoding in read(context,
     * fileID).
     */
    public static boolean write(Context context, String fileID, String data) {
        try {
            FileOutputStream fos = context.openFileOutput(fileID, Context.MODE_PRIVATE); 
            fos.write( data.getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        
    }
}
