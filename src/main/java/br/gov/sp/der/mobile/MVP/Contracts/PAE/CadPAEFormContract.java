/*
 * Only the view declares methods and the presenter is empty. The view's success takes a WP03VO and
 * a WP07VO, beside setup, filling, alerts and progress.
 */
package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;

public interface CadPAEFormContract {
    interface view{
        void initView();
        void showAlert(String title, String message);
        void success(WP03VO wp03, WP07VO wp07);
        void showProgress(boolean show);
        void fillView();
    }

    interface presenter{

    }
}
