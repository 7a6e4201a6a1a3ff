/*
 * Jackson fills the private fields directly (field visibility ANY); datas starts as an empty list,
 * so a reply without it gives no entries instead of null.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of func=subtitle&subfunc=list: the subtitle files found beside a video.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class get_subtitle
{
    private List<Datas> datas = new ArrayList<>();

    public List<Datas> getDatas() {
        return datas;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    final public static class Datas
    {
        private String name;
        /**
         * Kept as the raw string from the reply; nothing here parses it as a time.
         */
        private String m_time;

        public String getName() {
            return name;
        }

        public String getM_time() {
            return m_time;
        }
    }
}
