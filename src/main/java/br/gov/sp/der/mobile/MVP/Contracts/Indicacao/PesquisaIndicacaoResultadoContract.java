/*
 * The presenter requests a PDF from an IndicacaoPDFRequest and the current Activity; the view
 * shows a single untitled message string and toggles progress.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Indicacao;

import android.app.Activity;

import br.gov.sp.der.mobile.model.IndicacaoPDFRequest;

public interface PesquisaIndicacaoResultadoContract {

    interface view{
        void showMessage(String message);
        void showProgress(boolean show);
    }

    interface presenter{
        void getPDF(IndicacaoPDFRequest args, Activity currentActivity);
    }
}
