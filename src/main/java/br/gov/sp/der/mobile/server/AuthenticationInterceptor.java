/*
 * Builds a copy of each outgoing OkHttp request carrying the stored credential, then hands that
 * copy on down the interceptor chain.
 */
package br.gov.sp.der.mobile.server;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the Authorization header of every request to the given credential.
 */
public class AuthenticationInterceptor implements Interceptor {

    private String credential;

    public AuthenticationInterceptor(String credential) {
        this.credential = credential;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization value already on the request instead of adding a
        // second one.
        Request request = chain.request().newBuilder()
                .header("Authorization", credential)
                .build();
        return chain.proceed(request);
    }
}
