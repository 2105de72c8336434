/*
 * Only the view declares methods (setup, filling data and titled alerts); the presenter is empty.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Defesa;

public interface CadDefesaFormularioContract {
    interface view{
        void initViews();
        void fillData();
        void showAlert(String title, String message);
    }

    interface presenter{

    }
}
