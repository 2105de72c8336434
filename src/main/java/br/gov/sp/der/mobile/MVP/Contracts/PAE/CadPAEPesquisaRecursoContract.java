package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import br.gov.sp.der.mobile.model.WP06VO;

/**
 * pesquisa is overloaded: by protocol alone, or by plate and AIT.
 */
public interface CadPAEPesquisaRecursoContract {
    interface view{
        void initViews();
        void success(WP06VO args);
        void showProgress(boolean show);
        void showMessage(String title, String message);
    }

    interface presenter{
        void pesquisa(String protocolo);
        void pesquisa(String placa, String ait);
    }
}
