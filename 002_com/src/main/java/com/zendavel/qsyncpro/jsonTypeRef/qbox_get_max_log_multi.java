/*
 * Collects log ids from a response whose keys are max_log0, max_log1 and so on, plus an optional
 * notify key. FileItemCreator is built with an expected count and a list the caller owns. It
 * checks each indexed key in order and appends its value, then appends notify last. It returns
 * null, so the list is the only result.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Getter and setter detection is turned off; the outer class declares no instance fields, so it
 * carries no data itself.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE,
                fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class qbox_get_max_log_multi
{
    public static final class FileItemCreator extends JsonDeserializer<qbox_get_max_log_multi> {
        private long mItemCount = 0;
        private ArrayList<Long> mResult = null;

        @Override
        public qbox_get_max_log_multi deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonNode node = jsonParser.getCodec().readTree(jsonParser);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            // For itemCount 3 it checks max_log0, max_log1 and max_log2; a missing key is skipped,
            // so list positions do not always match key indexes.
            for (int i = 0; i < mItemCount; ++i) {
                String key = "max_log" + i;

                if (node.has(key)) {
                    // asLong(0) yields 0 when the value cannot be read as a number.
                    Long log_id =  node.get(key).asLong(0);
                    mResult.add(log_id);
                }
            }
            if (node.has("notify")) {
                Long log_id =  node.get("notify").asLong(0);
                mResult.add(log_id);
            }
            return null;
        }
        public FileItemCreator(long itemCount, ArrayList<Long> result)
        {
            mItemCount = itemCount;
            mResult = result;
        }
    }
}
