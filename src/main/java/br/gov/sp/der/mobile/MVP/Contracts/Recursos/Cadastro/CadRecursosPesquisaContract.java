/*
 * Pairs a presenter that sends placa and ait values to the mainframe with a view that shows
 * progress and errors and receives a WR10VO.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro;

import br.gov.sp.der.mobile.model.WR10VO;

public interface CadRecursosPesquisaContract {
    interface presenter {
        void sendToMainframe(String placa, String ait);
    }

    interface view {
        void showProgress(boolean show);
        void showError(String title, String message);
        void initViews();
        void success(WR10VO wr10VO);
    }
}
