package br.gov.sp.der.mobile.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks. In a mask each '#' is a slot for one typed character and every other character is
 * inserted as typed text reaches it, e.g. "###.###.###-##" turns "12345678901" into
 * "123.456.789-01". Characters past the last slot are dropped.
 */
public class Mask {

    /**
     * AIT: nine letters or digits with a hyphen before the last, e.g. "AB123456-7".
     */
    private static final String MASK_AIT = "########-#";

    /**
     * Removes the mask characters . - / ( ) and spaces: "123.456.789-01" gives "12345678901".
     */
    public static String unmask(String s) {
        return s.replaceAll("[.\\-/() ]", "");
    }

    /**
     * Slots take digits only.
     */
    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return watcher(mask, ediTxt, false);
    }

    /**
     * Slots take letters and digits.
     */
    public static TextWatcher insertGeneric(final String mask, final EditText ediTxt) {
        return watcher(mask, ediTxt, true);
    }

    public static TextWatcher insertAit(final EditText ediTxt) {
        return watcher(MASK_AIT, ediTxt, true);
    }

    private static TextWatcher watcher(final String mask, final EditText ediTxt, final boolean letters) {
        return new TextWatcher() {
            boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }
                String formatted = format(mask, s.toString(), letters);
                if (!formatted.equals(s.toString())) {
                    isUpdating = true;
                    ediTxt.setText(formatted);
                    ediTxt.setSelection(ediTxt.getText().length());
                    isUpdating = false;
                }
            }
        };
    }

    /**
     * Keeps the accepted characters of text and lays them into the mask. A literal is written only
     * when a character follows it, so deleting backwards past a literal works.
     */
    private static String format(String mask, String text, boolean letters) {
        StringBuilder chars = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c) || (letters && Character.isLetter(c))) {
                chars.append(c);
            }
        }

        StringBuilder result = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= chars.length()) {
                break;
            }
            if (m == '#') {
                result.append(chars.charAt(i));
                i++;
            } else {
                result.append(m);
            }
        }
        return result.toString();
    }
}
