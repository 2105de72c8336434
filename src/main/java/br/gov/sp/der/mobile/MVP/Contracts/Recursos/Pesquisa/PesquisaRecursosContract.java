/*
 * Pairs a presenter that searches by placa and ait with a view that shows progress and messages
 * and receives a WR12VO on success.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Recursos.Pesquisa;

import br.gov.sp.der.mobile.model.WR12VO;

public interface PesquisaRecursosContract {
    interface presenter {
        void pesquisa(String placa, String ait);
    }

    interface view {
        void showProgress(boolean show);
        void showMessage(String title, String message);
        void initViews();
        void success(WR12VO wr12VO);
    }
}
