/*
 * Pairs a presenter that requests a PDF for a WR12VO using an Activity with a view that shows
 * progress and errors, sets up views and fills data.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Recursos.Pesquisa;

import android.app.Activity;

import br.gov.sp.der.mobile.model.WR12VO;

public interface PesquisaRecursoResultadoContract {

    interface presenter {
        void getPdf(WR12VO wr12VO, Activity activity);
    }

    interface view {
        void showProgress(boolean show);
        void showError(String title, String message);
        void initView();
        void fillData();
    }
}
