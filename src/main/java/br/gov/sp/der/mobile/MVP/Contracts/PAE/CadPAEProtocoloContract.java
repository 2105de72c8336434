/*
 * The presenter requests a PDF from WP03VO, WP07VO, WP09 and the current Activity; the view sets
 * up, shows alerts and toggles progress.
 */
package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import android.app.Activity;

import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;
import br.gov.sp.der.mobile.model.WP09;

public interface CadPAEProtocoloContract {
    interface view{
        void initViews();
        /**
         * The parameters come body first, then title, the reverse of the alert methods in the
         * other contracts.
         */
        void showAlert(String body, String title);
        void showProgress(boolean show);
    }

    interface presenter{
        void getPdf(WP03VO wp03VO, WP07VO wp07VO, WP09 wp09, Activity currentActivity);
    }
}
