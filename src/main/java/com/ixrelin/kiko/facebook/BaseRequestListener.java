/*
 * Gives the Facebook async request listener default handling for its four error callbacks. Each
 * one logs the exception message under the tag Facebook and prints the stack trace, ignoring the
 * request state. The class stays abstract, so a subclass supplies the remaining callbacks.
 */
package com.ixrelin.kiko.facebook;

import com.ixrelin.kiko.tools.CSLog;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public  abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    public void onFacebookError(FacebookError e, final Object state) {
    	CSLog.e( "Facebook", e.getMessage());
    	e.printStackTrace();
      }

    public void onFileNotFoundException(FileNotFoundException e,
                                        final Object state) {
    	CSLog.e( "Facebook", e.getMessage());
    	e.printStackTrace();
      }

    public void onIOException(IOException e, final Object state) {
    	CSLog.e( "Facebook", e.getMessage());
    	e.printStackTrace();
      }
 
    public void onMalformedURLException(MalformedURLException e,
                                        final Object state){
    	CSLog.e( "Facebook", e.getMessage());
    	e.printStackTrace();
      }
    
}
