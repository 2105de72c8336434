/*
 * Fragment base that counts creations in one static counter shared by all subclasses. Each
 * onCreate adds one, and setInicialFragment resets the counter to zero.
 */
package br.gov.sp.der.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;

public abstract class BaseFragment extends Fragment {

    private static int navigationCount = 0;
    /**
     * Captured at construction, before this instance's onCreate increments the counter; for
     * example, a counter of 2 stores 2 here and then becomes 3.
     */
    private int actualNavigation = navigationCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationCount++;
    }

    protected void setInicialFragment() {
        navigationCount = 0;
    }


    public int getNavigationCount() {
        return navigationCount;
    }

    public int getActualNavigation() {
        return actualNavigation;
    }

    public void setNavigationCount(int navigationCount) {
        BaseFragment.navigationCount = navigationCount;
    }


    public interface FragmentContainer {
        void pushFragment(BaseFragment fragment);

        void popPreviousFragment();
    }


}
