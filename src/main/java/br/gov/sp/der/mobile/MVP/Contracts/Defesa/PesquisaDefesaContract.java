package br.gov.sp.der.mobile.MVP.Contracts.Defesa;

import br.gov.sp.der.mobile.model.WD12VO;

/**
 * Search by plate and AIT; the view receives one WD12VO or an error.
 */
public interface PesquisaDefesaContract {
    interface view{
        void initViews();
        void success(WD12VO args);
        void showProgress(boolean show);
        void showError(String title, String message);
    }

    interface presenter{
        void sendToMainframe(String placa, String ait);
    }
}
