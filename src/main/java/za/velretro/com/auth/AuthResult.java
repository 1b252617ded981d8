/*
 * Pairs the HTTP response from an authentication step with a list, as the shared base that the
 * pre-auth and config results extend.
 */
package za.velretro.com.auth;

import java.util.ArrayList;

import za.velretro.com.q.http.HttpResponse;

public class AuthResult {
    
    protected HttpResponse response;    
    protected ArrayList amIOnList;
    
    public AuthResult(HttpResponse response, ArrayList amIOnList){
        this.response = response;
        this.amIOnList = amIOnList;
    }
    
    public ArrayList getAmIOnList() {
        return amIOnList;
    }

    public HttpResponse getResponse() {
        return response;
    }
    	    
}
