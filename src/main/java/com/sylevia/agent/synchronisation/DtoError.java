package com.sylevia.agent.synchronisation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A status code with its message, as the server reports an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoError {

    private int code;
    private String message;

    public DtoError() {
        // for Jackson
    }

    public DtoError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
