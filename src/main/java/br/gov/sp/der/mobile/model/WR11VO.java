/*
 * Reuses WD11VO unchanged, inheriting all its fields, setters and date and time formatting.
 */
package br.gov.sp.der.mobile.model;

public class WR11VO extends WD11VO{
}
