package com.zendavel.qsyncpro;

public @interface QsyncAnnotation {

    /***
     *  Just prompt, no verify
     */
    @interface MustPath {}

    /***
     *  Just prompt, no verify
     */
    @interface MustDir{

    }

    @interface Emptyable {

    }
    @interface CGI{
        /**
         * api_version = mapping the qts internal cgi version
         * @return qts version , example : 0.8.0 0.7.0
         */
        String version();
    }

    @interface non_UiThread{

    }

    @interface FolderSyncOnly{

    }
}
