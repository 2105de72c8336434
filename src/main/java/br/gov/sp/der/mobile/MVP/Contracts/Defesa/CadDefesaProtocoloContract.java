/*
 * The presenter's getPDF takes the same three types that CadDefesaAnexarContract's success
 * receives (WD10VO, WD11VO, WD03) plus the Activity; the view only sets up, shows progress and
 * reports errors.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Defesa;

import android.app.Activity;

import br.gov.sp.der.mobile.model.WD03;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.model.WD11VO;

public interface CadDefesaProtocoloContract {
    interface view{
        void initViews();
        void showProgress(boolean show);
        void showError(String title, String body);
    }

    interface presenter{
        void getPDF(WD10VO wd10VO, WD11VO wd11VO, WD03 wd03, Activity currentActivity);
    }
}
