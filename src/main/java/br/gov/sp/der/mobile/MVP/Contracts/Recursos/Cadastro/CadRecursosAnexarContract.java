/*
 * Pairs a presenter that takes a WR10VO plus a list of Base64 image strings to send onward with a
 * view that toggles progress, shows errors, sets up its views and receives a RecursoProtocolo on
 * success.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro;

import br.gov.sp.der.mobile.model.RecursoProtocolo;
import br.gov.sp.der.mobile.model.WR10VO;

import java.util.List;

public interface CadRecursosAnexarContract {
    interface presenter {
        void sendToMainFrame(WR10VO wr10VO, List<String> imagesBase64);
    }

    interface view {
        void showProgress(boolean show);
        void showError(String title, String message);
        void initViews();
        void success(RecursoProtocolo recursoProtocolo);
    }
}
