/*
 * The presenter requests a PDF for one MFLIA2VO with the current Activity; the view sets up and
 * fills its views, toggles progress and shows titled messages.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Indicacao;

import android.app.Activity;

import br.gov.sp.der.mobile.model.MFLIA2VO;

public interface PesquisaIndicacaoProtocoloResultadoContract {

    interface view {
        void initViews();
        void fillViews();
        void showProgress(boolean show);
        void showMessage(String title, String message);
    }

    interface presenter {
        void getPdf(MFLIA2VO vo, Activity currentActivity);
    }
}
