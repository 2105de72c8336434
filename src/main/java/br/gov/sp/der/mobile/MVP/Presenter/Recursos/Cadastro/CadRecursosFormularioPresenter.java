/*
 * Sets up the appeal form screen by having the view initialize its widgets and then fill in its
 * data, in that order.
 */
package br.gov.sp.der.mobile.MVP.Presenter.Recursos.Cadastro;

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro.CadRecursosFormularioContract;

public class CadRecursosFormularioPresenter {

    CadRecursosFormularioContract.view view;

    public CadRecursosFormularioPresenter(CadRecursosFormularioContract.view view) {
        this.view = view;
        view.initViews();
        view.fillData();
    }

}
