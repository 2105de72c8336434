package br.gov.sp.der.mobile.server;

/**
 * Reply of a mainframe call: {"response": "<fixed-width text>"}.
 */
public class ServerResponse {

    private String response;

    public String getResponse() {
        return response;
    }
}
