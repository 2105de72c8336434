/*
 * The presenter's getPdf receives the progress bar and download button themselves, along with a
 * PAEProtocolo and the Activity; the view exposes only a message method.
 */
package br.gov.sp.der.mobile.MVP.Contracts.PAE;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;

import br.gov.sp.der.mobile.model.PAEProtocolo;

public interface PesquisaPAERenavamContract {
    interface view{
        void showMessage(String message);
    }

    interface presenter{
        void getPdf(PAEProtocolo protocolo, ProgressBar progress,
                Button download, Activity currentActivity);
    }
}
