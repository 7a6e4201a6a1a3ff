/*
 * Maps a share-link listing response to a total count plus a list of Datas entries, which Jackson
 * binds field by field. ShareLinkItemCreator is a second way to read the same entries. It reads
 * each entry as a JSON tree, fills defaults for missing keys, formats size and expiry for display,
 * and appends a HashMap to a list the caller owns. Because it returns null, a parse that uses it
 * yields null entries, and the usable result is the caller's list once parsing finishes.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Field visibility ANY lets Jackson read and write the private fields directly, without going
 * through the accessors.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class get_share_list
{
    private int total;
    private ArrayList<Datas> datas;
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public ArrayList<Datas> getDatas() {
        return datas;
    }
    public void setDatas(ArrayList<Datas> datas) {
        this.datas = datas;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    final public static class Datas
    {
        private int isFolder;
        private String access_code;
        private String creator;
        private String filename;
        private String filesize;
        private long expire_time;
        private String link_name;
        private long start_time;
        private int ht;
        private int all_available;
        private String download_link;
        private String ssid;
        public String getSsid() {
            return ssid;
        }
        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
        public int getIsFolder() {
            return isFolder;
        }
        public void setIsFolder(int isFolder) {
            this.isFolder = isFolder;
        }
        public String getFilesize() {
            return filesize;
        }
        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }
        public String getDownload_link() {
            return download_link;
        }
        public void setDownload_link(String download_link) {
            this.download_link = download_link;
        }
        public long getStart_time() {
            return start_time;
        }
        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }
        public long getExpire_time() {
            return expire_time;
        }
        public void setExpire_time(long expire_time) {
            this.expire_time = expire_time;
        }
        public String getCreator() {
            return creator;
        }
        public void setCreator(String creator) {
            this.creator = creator;
        }
        public String getAccess_code() {
            return access_code;
        }
        public void setAccess_code(String access_code) {
            this.access_code = access_code;
        }
        public String getLink_name() {
            return link_name;
        }
        public void setLink_name(String link_name) {
            this.link_name = link_name;
        }
        public int getHt() {
            return ht;
        }
        public void setHt(int ht) {
            this.ht = ht;
        }
        public int getAll_available() {
            return all_available;
        }
        public void setAll_available(int all_available) {
            this.all_available = all_available;
        }
        public String getFilename() {
            return filename;
        }
        public void setFilename(String filename) {
            this.filename = filename;
        }

    }

    public static final class ShareLinkItemCreator extends JsonDeserializer<Datas> {
        private Context context = null;
        /**
         * Owned by the caller and appended to once per entry parsed; it is never cleared here, so
         * reusing one instance across parses accumulates entries.
         */
        private ArrayList<HashMap<String, Object>> mItemList = null;

        @Override
        public Datas deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonNode node = jsonParser.getCodec().readTree(jsonParser);

            // Each key is checked with has() first, so a missing key yields a default ("" for
            // text, 0 for numbers) rather than reading a null node.
            String filename =  (node.has("filename"))?node.get("filename").asText():"";

            // A present size is read as a long and turned into a display string using context; a
            // missing key gives the literal "0" with no conversion.
            String filesize = (node.has("filesize"))?
                QCL_FileSizeConvert.convertToStringRepresentation(context, node.get("filesize").asLong()):
                "0";

            String link = (node.has("download_link"))?node.get("download_link").asText():"";

            long time =    (node.has("expire_time"))?node.get("expire_time").asLong():0;
            // The timestamp is multiplied by 1000 before formatting, e.g. 86400 is passed on as
            // 86400000; a missing or zero value stays the string "0" and is not formatted.
            String expireTime =  (time == 0)?"0":QCL_HelperUtil.transferTimeFormat(time*1000);

            String access_code =  (node.has("access_code"))?node.get("access_code").asText():"";

            String creator =  (node.has("creator"))?node.get("creator").asText():"";

            // The JSON key here is lowercase "isfolder", unlike the Datas field isFolder.
            int isFolder =  (node.has("isfolder"))?node.get("isfolder").asInt():0;
            int ht =  (node.has("ht"))?node.get("ht").asInt():0;
            String ssid = (node.has("ssid"))?node.get("ssid").asText():"";
            // smart_link has no counterpart in Datas and reaches callers only through the map.
            String smart_link = (node.has("smart_link"))?node.get("smart_link").asText():"";
            int all_available = (node.has("all_available"))?node.get("all_available").asInt():0;

            // These map keys are what readers of mItemList must use: download_link is stored as
            // "link" and the formatted expiry as "endTime", and the numeric values are boxed
            // Integers.
            HashMap<String, Object> map = new HashMap<String, Object>(); 
            map.put("filename", filename);
            map.put("filesize", filesize);
            map.put("link", link);
            map.put("endTime", expireTime);
            map.put("access_code", access_code);
            map.put("creator", creator);
            map.put("isfolder", new Integer(isFolder));
            map.put("ht", new Integer(ht));
            map.put("ssid", ssid);
            map.put("smart_link", smart_link);
            map.put("all_available", new Integer(all_available));
            mItemList.add(map);
            // No Datas object is built; the entry's data lives only in the map added above.
            return null;
        }
        /**
         * itemList must be non-null, because deserialize appends to it without a check; context is
         * used only for size formatting.
         */
        public ShareLinkItemCreator(Context context,ArrayList<HashMap<String, Object>> itemList)
        {
            this.context = context;
            mItemList = itemList;
        }
    }
}
