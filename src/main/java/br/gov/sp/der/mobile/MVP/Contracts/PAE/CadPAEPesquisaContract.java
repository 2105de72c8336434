/*
 * The presenter's send takes placa, ait, registro, uf and email strings; the view moves on with a
 * WP03VO through nextStep, or shows an alert, and toggles loading.
 */
package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import br.gov.sp.der.mobile.model.WP03VO;

public interface CadPAEPesquisaContract {
    interface view{
        void initView();
        void showAlert(String title, String message);
        void nextStep(WP03VO args);
        void showLoading(boolean show);
    }

    interface presenter{
        void send(String placa, String ait, String registro, String uf, String email);
    }
}
