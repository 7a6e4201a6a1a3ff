/*
 * Built only through Builder, since the constructor is private: each Builder setter writes
 * straight into one shared instance, turning a null address or port into "" while the server may
 * stay null.
 */
package com.lanmetro.common.library.datastruct;

/** Where a logged-in NAS was reached (address and port) and its saved server, for station setup. */
public class QCL_NASControlInfo {
    private String mConnectionIp = "";
    private String mConnectionPort = "";
    private QCL_Server mServer = null;

    private QCL_NASControlInfo() {
    }

    public String getConnectionIp() {
        return mConnectionIp;
    }

    public String getConnectionPort() {
        return mConnectionPort;
    }

    public QCL_Server getServer() {
        return mServer;
    }

    public static class Builder {
        private final QCL_NASControlInfo mInfo = new QCL_NASControlInfo();

        public Builder setConnectionIp(String ip) {
            mInfo.mConnectionIp = ip != null ? ip : "";
            return this;
        }

        public Builder setConnectionPort(String port) {
            mInfo.mConnectionPort = port != null ? port : "";
            return this;
        }

        public Builder setServer(QCL_Server server) {
            mInfo.mServer = server;
            return this;
        }

        /**
         * Returns the same object every time, so a setter called on the Builder after build()
         * still changes the info already handed out.
         */
        public QCL_NASControlInfo build() {
            return mInfo;
        }
    }
}
