/*
 * Holds the outcome of an HTTP call as a status code plus either a raw body string with a message,
 * or a parsed JSON object. Which getters return data depends on the constructor used: the JSON
 * constructor leaves response and message null, and the string constructors leave jsonObject null.
 */
package it.brasabex.library.network;

import org.json.JSONObject;

public class HttpResponse {
    private int httpCode;
    private String response;
    private JSONObject jsonObject;
    private String message;

    public HttpResponse(int httpCode,String response, String message) {
        this.httpCode = httpCode;
        this.message = message;
        this.response =response;
    }

    public HttpResponse(int httpCode,JSONObject jsonObject) {
        this.httpCode = httpCode;
        this.jsonObject = jsonObject;
    }

    /**
     * Sets response to an empty string, so getResponse returns non-null on this path. No setter
     * exists for response.
     */
    public HttpResponse(int i, String message ) {
        this.httpCode = i;
        this.message = message;
        this.response="";
    }

    public int getHttpCode() {
        return httpCode;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getMessage(){
        return this.message;
    }

    public String getResponse() {
        return this.response;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
