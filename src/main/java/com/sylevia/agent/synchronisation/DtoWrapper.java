package com.sylevia.agent.synchronisation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of an error answer of the server: {"error": {"code": ..., "message": ...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoWrapper {

    private DtoError error;

    public DtoError getError() {
        return error;
    }

    public void setError(DtoError error) {
        this.error = error;
    }
}
