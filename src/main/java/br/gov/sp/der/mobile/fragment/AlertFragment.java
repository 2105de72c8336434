/*
 * Empty BaseFragment subclass; it only inherits the navigation counting.
 */
package br.gov.sp.der.mobile.fragment;

public class AlertFragment extends BaseFragment {

}
