/*
 * Callback contract whose single method, onEnd, receives an integer result code.
 */
package br.gov.sp.der.mobile.util;

public interface IUtilInterface {

    void onEnd(int resultCode);
}
