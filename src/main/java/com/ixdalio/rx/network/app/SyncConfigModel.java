/*
 * Gson target for the sync_config response: on top of the BaseModel fields, it holds the token
 * under "token" and the upgrade info under "new_version". ApiApp.syncConfig reads both getters and
 * hands them to its listener as a pair.
 */
package com.ixdalio.rx.network.app;

import com.ixdalio.rx.network.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * 同步配置项Model
 */
public class SyncConfigModel extends BaseModel {

    /**
     * token
     */
    @SerializedName("token")
    private Token token;
    /**
     * 升级信息
     */
    @SerializedName("new_version")
    private LatestVersion version;

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public LatestVersion getVersion() {
        return version;
    }

    public void setVersion(LatestVersion version) {
        this.version = version;
    }
}
