/*
 * Pairs a presenter that requests a PDF for a RecursoProtocolo using an Activity with a view that
 * shows progress and alerts and sets up views.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro;

import android.app.Activity;

import br.gov.sp.der.mobile.model.RecursoProtocolo;

public interface CadRecursosProtocoloContract {
    interface presenter {
        void getPDF(RecursoProtocolo protocolo, Activity activity);
    }

    interface view {
        void showProgress(boolean show);
        void showAlert(String title, String message);
        void initViews();
    }
}
