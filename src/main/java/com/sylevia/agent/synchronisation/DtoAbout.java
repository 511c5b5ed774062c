/*
 * Holds the server version from the server's answer; unknown JSON fields are ignored, so extra
 * fields from the server do not break reading it.
 */
package com.sylevia.agent.synchronisation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What the server says of itself (api/about).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoAbout {

    private String serverVersion;

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }
}
