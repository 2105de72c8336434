/*
 * The view sets up, shows alerts and records whether download was clicked; the presenter fetches a
 * PDF given the current Activity.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Defesa;

import android.app.Activity;

public interface CadDefesaInicialContract {
    interface view{
        void initView();
        void showAlert(String title, String message);
        void setDownloadClicked(boolean isClicked);
    }

    interface presenter{
        void getPDF(Activity currentActivity);
    }
}
