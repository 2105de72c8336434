package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import br.gov.sp.der.mobile.model.WP06VO;

/**
 * pesquisa is overloaded: by type alone, or by PAE number and type.
 */
public interface CadPAEPesquisaRecursoContract {
    interface view{
        void initViews();
        void success(WP06VO args);
        void showProgress(boolean show);
        void showMessage(String title, String message);
    }

    interface presenter{
        void pesquisa(String type);
        void pesquisa(String paeNumber, String typePae);
    }
}
