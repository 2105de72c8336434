/*
 * Pairs a view and presenter for attaching documents. The presenter sends a WD10VO with a list of
 * document strings, and the view's success receives WD10VO, WD11VO and WD03, or shows an error.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Defesa;

import br.gov.sp.der.mobile.model.WD03;
import br.gov.sp.der.mobile.model.WD10VO;
import br.gov.sp.der.mobile.model.WD11VO;

import java.util.List;

public interface CadDefesaAnexarContract {

    interface view{
        void initViews();
        void showError(String title, String message);
        void success(WD10VO wd10VO, WD11VO wd11VO, WD03 wd03);
        void showProgress(boolean show);
    }

    interface presenter{
        void sendToMainFrame(WD10VO wd10VO, List<String> documents);
    }
}
