/*
 * Groups four VSFilterEntry references, one each for genre, year, actor and director, and all of
 * them start as null. Each field holds a single VSFilterEntry with one id and one name, not a
 * collection. Callers must null-check a field before reading its id or name.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSFilterInfo {
    private VSFilterEntry genreList = null;
    private VSFilterEntry yearList = null;
    private VSFilterEntry actorList = null;
    private VSFilterEntry directorList = null;

    public VSFilterEntry getGenreList() {
        return genreList;
    }

    public void setGenreList(VSFilterEntry genreList) {
        this.genreList = genreList;
    }

    public VSFilterEntry getYearList() {
        return yearList;
    }

    public void setYearList(VSFilterEntry yearList) {
        this.yearList = yearList;
    }

    public VSFilterEntry getActorList() {
        return actorList;
    }

    public void setActorList(VSFilterEntry actorList) {
        this.actorList = actorList;
    }

    public VSFilterEntry getDirectorList() {
        return directorList;
    }

    public void setDirectorList(VSFilterEntry directorList) {
        this.directorList = directorList;
    }
}
