/*
 * Does no work beyond construction: building it makes the view run initViews and then fillData, in
 * that order.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Defesa;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.CadDefesaFormularioContract;

public class CadDefesaFormularioPresenter implements CadDefesaFormularioContract.presenter {

    CadDefesaFormularioContract.view view;

    public CadDefesaFormularioPresenter(CadDefesaFormularioContract.view view) {
        this.view = view;
        view.initViews();
        view.fillData();
    }
}
