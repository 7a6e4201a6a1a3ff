/*
 * Gives every TV show field of a parsed answer as a list of strings, one entry per occurrence of
 * the tag anywhere in the answer. VSXmlTVshowListParser opens no nested items, so all shows'
 * values land flat in one map. Tag names match in any letter case. The i-th entries of two lists
 * belong to the same show only when every show carries both tags.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The TV shows of a video station answer, one list per field. */
public class VSXmlTVshowListResult extends VSXmlValues {
    /**
     * A list like every other field, not a single number; an answer with one such element gives a
     * one-element list that the caller must parse.
     */
    public ArrayList<String> getTVshowCount() {
        return list("TVshowCount");
    }

    public ArrayList<String> getTVname() {
        return list("TVname");
    }

    public ArrayList<String> getId() {
        return list("id");
    }

    /**
     * Kept as raw text; no splitting of the season list is done here.
     */
    public ArrayList<String> getSeasonList() {
        return list("seasonList");
    }

    public ArrayList<String> getImdbId() {
        return list("imdbId");
    }

    public ArrayList<String> getOutline() {
        return list("outline");
    }

    public ArrayList<String> getActors() {
        return list("actors");
    }

    public ArrayList<String> getGenre() {
        return list("genre");
    }

    public ArrayList<String> getCreators() {
        return list("creators");
    }

    public ArrayList<String> getRating() {
        return list("rating");
    }

    public ArrayList<String> getMaxSeason() {
        return list("maxSeason");
    }

    public ArrayList<String> getFirstVideoMediaId() {
        return list("firstVideoMediaId");
    }

    public ArrayList<String> getRecentlyPlayMediaId() {
        return list("recentlyPlayMediaId");
    }

    public ArrayList<String> getRecentlyPlaySeason() {
        return list("recentlyPlaySeason");
    }

    public ArrayList<String> getRecentlyPlaySeasonOrder() {
        return list("recentlyPlaySeasonOrder");
    }

    public ArrayList<String> getRecentlyPlayProgress() {
        return list("recentlyPlayProgress");
    }

    /**
     * Returned as the element's trimmed text, with no date parsing.
     */
    public ArrayList<String> getRecentlyPlayLastUpdate() {
        return list("recentlyPlayLastUpdate");
    }

    /**
     * Counts stay strings; "12" is returned as "12", and a caller needing a number parses it.
     */
    public ArrayList<String> getVideoCount() {
        return list("videoCount");
    }

    public ArrayList<String> getPosterPath() {
        return list("posterPath");
    }

    public ArrayList<String> getAirDate() {
        return list("airDate");
    }
}
