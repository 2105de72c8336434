/*
 * Declares only view callbacks: one that sets up views and one that fills data.
 */
package br.gov.sp.der.mobile.MVP.Contracts.Recursos.Cadastro;

public interface CadRecursosFormularioContract {
    interface view {
        void initViews();
        void fillData();
    }
}
