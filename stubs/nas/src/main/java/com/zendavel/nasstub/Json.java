// Stands in for the NAS's JSON answers: a small writer for the objects and arrays the CGIs send back.
package com.zendavel.nasstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    static final class Obj {
        final Map<String, Object> values = new LinkedHashMap<>();

        Obj put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        Obj set(String key, Object value) {
            return put(key, value);
        }

        Arr putArray(String key) {
            Arr a = new Arr();
            values.put(key, a);
            return a;
        }

        Object get(String key) {
            return values.get(key);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb, this);
            return sb.toString();
        }
    }

    static final class Arr {
        final List<Object> items = new ArrayList<>();

        Arr add(Object o) {
            items.add(o);
            return this;
        }

        Obj addObject() {
            Obj o = new Obj();
            items.add(o);
            return o;
        }

        int size() {
            return items.size();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb, this);
            return sb.toString();
        }
    }

    static Obj of(Map<String, Object> map) {
        Obj o = new Obj();
        o.values.putAll(map);
        return o;
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Obj) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Obj) v).values.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                string(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Arr) {
            sb.append('[');
            boolean first = true;
            for (Object o : ((Arr) v).items) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            string(sb, v.toString());
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
