/*
 * The presenter sends one WP03VO; the view's success gets a WP03VO back, alongside setup, filling
 * views, titled alerts and a progress toggle.
 */
package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import br.gov.sp.der.mobile.model.WP03VO;

public interface CadPAECondutorContract {
    interface view{
        void initViews();
        void fillViews();
        void success(WP03VO wp03VO);
        void showAlert(String title, String message);
        void showProgress(boolean show);
    }

    interface presenter{
        void sendToMainframe(WP03VO wp03VO);
    }
}
