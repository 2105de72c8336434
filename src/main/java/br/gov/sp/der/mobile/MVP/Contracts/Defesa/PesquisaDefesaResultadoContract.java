/*
 * The presenter fetches a PDF for one WD12VO using the current Activity; the view fills its data
 * and reports progress or errors by title and body.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Defesa;

import android.app.Activity;

import br.gov.sp.der.mobile.model.WD12VO;

public interface PesquisaDefesaResultadoContract {
    interface view{
        void initView();
        void fillData();
        void showProgress(boolean show);
        void showError(String title, String body);
    }

    interface presenter{
        void getPdf(WD12VO vo, Activity currentActivity);
    }
}
