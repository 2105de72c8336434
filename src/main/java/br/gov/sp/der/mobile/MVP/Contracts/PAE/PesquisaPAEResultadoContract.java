/*
 * The presenter fetches a PDF for one WP06VO with the current Activity; the view sets up, shows
 * progress, an untitled message and the result, and can end.
 */
package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import android.app.Activity;

import br.gov.sp.der.mobile.model.WP06VO;

public interface PesquisaPAEResultadoContract {
    interface view{
        void initView();
        void end();
        void showProgress(boolean value);
        void showMessage(String body);
        void showResult();
    }

    interface presenter{
        void getPdf(WP06VO vo, Activity currentActivity);
    }
}
