/*
 * The presenter searches by a protocol string; the view receives one MFLIA2VO on success, or an
 * error with a title and message, and toggles progress.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Indicacao;

import br.gov.sp.der.mobile.model.MFLIA2VO;

public interface PesquisaIndicacaoContract {
    interface view {
        void showProgress(boolean show);
        void success(MFLIA2VO mflia);
        void showError(String title, String message);
    }

    interface presenter {
        void pesquisaProtocolo(String protocol);
    }
}
