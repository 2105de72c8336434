/*
 * Pairs a presenter that fetches a PDF using an Activity with a view that shows alerts and records
 * whether download was clicked.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro;

import android.app.Activity;

public interface CadRecursosInicialContract {
    interface presenter {

        void getPDF(Activity activity);
    }

    interface view {
        void initView();
        void showAlert(String title, String message);
        void setDownloadClicked(boolean clicked);
    }
}
