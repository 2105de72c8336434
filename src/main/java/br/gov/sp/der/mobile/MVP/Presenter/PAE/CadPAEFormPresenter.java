/*
 * Sets up the form view when the presenter is built: initView runs first, then fillView fills it
 * in.
 */
package br.gov.sp.der.mobile.MVP.Presenter.PAE;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.CadPAEFormContract;

public class CadPAEFormPresenter implements CadPAEFormContract.presenter {

    CadPAEFormContract.view view;

    public CadPAEFormPresenter(CadPAEFormContract.view view) {
        this.view = view;
        view.initView();
        view.fillView();
    }
}
