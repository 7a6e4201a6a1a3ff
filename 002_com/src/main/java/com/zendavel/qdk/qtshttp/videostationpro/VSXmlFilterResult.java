/*
 * Each getter passes one fixed key to the inherited list() and returns its Strings. Ids and names
 * for genres, years, actors and directors come as separate lists, and this class does not pair
 * them, so callers match an id to its name by index, e.g. getGenreIdList().get(2) with
 * getGenreNameList().get(2).
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The filter values (genres, years, actors, directors) of a video station answer. */
public class VSXmlFilterResult extends VSXmlValues {
    public ArrayList<String> getGenreIdList() {
        return list("genreIdList");
    }

    public ArrayList<String> getGenreNameList() {
        return list("genreNameList");
    }

    public ArrayList<String> getYearIdList() {
        return list("yearIdList");
    }

    public ArrayList<String> getYearNameList() {
        return list("yearNameList");
    }

    public ArrayList<String> getActorIdList() {
        return list("actorIdList");
    }

    public ArrayList<String> getActorNameList() {
        return list("actorNameList");
    }

    public ArrayList<String> getDirectorIdList() {
        return list("directorIdList");
    }

    public ArrayList<String> getDirectorNameList() {
        return list("directorNameList");
    }
}
