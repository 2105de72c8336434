package br.gov.sp.der.mobile.MVP.Contracts.Defesa;

import br.gov.sp.der.mobile.model.WD10VO;

/**
 * The presenter looks up by plate and AIT; the view gets one WD10VO or showError.
 */
public interface CadDefesaPesquisaContract {
    interface presenter{
        void sendToMainframe(String placa, String ait);
    }

    interface view{
        void success(WD10VO args);
        void showProgress(boolean show);
        void showError(String title, String message);
        void initViews();
    }
}
