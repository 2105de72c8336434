package br.gov.sp.der.mobile.adapter;

import br.gov.sp.der.mobile.fragment.BaseFragment;

/**
 * One drawer entry: the letter shown as its icon, its text and the screen it opens.
 */
public class ItemMenu {

    private String icon;
    private String text;
    private BaseFragment target;

    public ItemMenu(String icon, String text, BaseFragment target) {
        this.icon = icon;
        this.text = text;
        this.target = target;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public BaseFragment getTarget() {
        return target;
    }
}
