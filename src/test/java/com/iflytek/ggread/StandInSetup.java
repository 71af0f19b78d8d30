package com.iflytek.ggread;

import com.iflytek.business.common.serverinterface.VersionInfo;

import standin.StandInServer;

/**
 * Starts the stand-in server (stubs/standin) on a free loopback port and points the app's server
 * settings at it, before the app uses them. Tests and the start command begin here.
 */
public final class StandInSetup {

    private static StandInServer server;

    private StandInSetup() {
    }

    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        String host = "127.0.0.1:" + server.port();
        VersionInfo.spareServerAddress = host;
        VersionInfo.yingyangcan = host;
        VersionInfo.setSeverAddress("http://" + host);
        VersionInfo.MIGU_SERVER = server.baseUrl() + StandInServer.MIGU_PATH;
        VersionInfo.CMCC_SERVER_URL = server.baseUrl() + StandInServer.CMCC_PATH;
        VersionInfo.PLUGIN_PUSH_SERVER_ADDRESS = "127.0.0.1";
        VersionInfo.PLUGIN_PUSH_SERVER_PORT = server.pushPort();
        return server;
    }
}
