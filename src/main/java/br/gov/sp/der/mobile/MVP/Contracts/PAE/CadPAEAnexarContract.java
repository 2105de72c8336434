/*
 * The presenter offers two sends: sendImage with WP03VO, WP07VO and document strings, and
 * sendMainframe with only WP03VO and the documents. The view's success receives WP03VO, WP07VO and
 * WP09, alongside alerts and progress.
 */
package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import br.gov.sp.der.mobile.model.WP03VO;
import br.gov.sp.der.mobile.model.WP07VO;
import br.gov.sp.der.mobile.model.WP09;

import java.util.List;

public interface CadPAEAnexarContract {
    interface view{
        void initView();
        void showAlert(String title, String message);
        void success(WP03VO wp03VO, WP07VO wp07VO, WP09 wp09);
        void showProgress(boolean show);
    }

    interface presenter{
        void sendImage(WP03VO wp03VO, WP07VO wp07VO, List<String> documents);
        void sendMainframe(WP03VO wp03VO, List<String> documents);
    }
}
