/*
 * Start screen that lists five subjects and turns a tap into a choice dialog. onCreateView fills
 * itens and hands the list to a MenuInicialAdapter, with this fragment as its listener. The
 * adapter reports a tap to onClick with the row position and its model. The dialog's buttons pass
 * that same position to pesquisa or cadastro, which build a new fragment. abrir then gives that
 * fragment to the hosting activity. The order of the adds in onCreateView and the cases in both
 * switches must stay aligned.
 */
package br.gov.sp.der.mobile.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.MenuAdapter;
import br.gov.sp.der.mobile.adapter.MenuInicialAdapter;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaInicialFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Pesquisa.PesquisaDefesaFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondInicialFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa.PesquisaIndicacaoCondutorFragment;
import br.gov.sp.der.mobile.fragment.Multas.PesquisaMultaFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEInicialFragment;
import br.gov.sp.der.mobile.fragment.PAE.Pesquisa.PesquisaPAEFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Cadastro.CadRecursosInicialFragment;
import br.gov.sp.der.mobile.fragment.Recursos.Pesquisa.PesquisaRecursosFragment;
import br.gov.sp.der.mobile.model.MenuInicialModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: one item a subject. A tap offers its search and, where the subject has one, its
 * filing screen, both opened through the hosting activity.
 */
public class InicialFragment extends BaseFragment implements MenuInicialAdapter.IMenuInicial {

    /**
     * The fragment keeps this list for its whole life and refills it each time the view is built.
     * The adapter receives this same list object.
     */
    private List<MenuInicialModel> itens = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInicialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inicial, container, false);

        // Fragment views can be recreated, for example on return from another screen. Without the
        // clear, each rebuild would append five more rows.
        itens.clear();
        // The add order sets the positions the switches rely on: 0 Multa, 1 Defesa, 2 Recursos, 3
        // Indicação, 4 PAE. Multa passes null as its filing title, so its dialog gets no filing
        // button.
        itens.add(new MenuInicialModel(R.drawable.ic_multa, "Multa", false, "Multa", "Pesquisar", null));
        itens.add(new MenuInicialModel(R.drawable.ic_defesa, "Defesa de Autuação", false, "Defesa de Autuação", "Pesquisar", "Cadastrar"));
        itens.add(new MenuInicialModel(R.drawable.ic_recursos, "Recursos", false, "Recursos", "Pesquisar", "Cadastrar"));
        itens.add(new MenuInicialModel(R.drawable.ic_indicacao, "Indicação de Condutor", false, "Indicação de Condutor", "Pesquisar", "Cadastrar"));
        itens.add(new MenuInicialModel(R.drawable.ic_pae, "Penalidade de Advertência", false, "Penalidade de Advertência", "Pesquisar", "Cadastrar"));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_menu_inicial);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passing this registers the fragment as the IMenuInicial listener, so a tap on a row
        // arrives in onClick below.
        recyclerView.setAdapter(new MenuInicialAdapter(itens, this));
        return view;
    }

    @Override
    public void onClick(final int posicao, MenuInicialModel menuInicialModel) {
        // Every subject gets the search button. posicao is final so the anonymous listeners can
        // capture it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(menuInicialModel.getTituloOpcoes())
                .setPositiveButton(menuInicialModel.getTituloPesquisa(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        abrir(pesquisa(posicao));
                    }
                });
        // Only subjects with a filing title get this button. Because of this check, position 0
        // (Multa) never reaches cadastro.
        if (menuInicialModel.getTituloCadastro() != null) {
            builder.setNegativeButton(menuInicialModel.getTituloCadastro(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    abrir(cadastro(posicao));
                }
            });
        }
        builder.create().show();
    }

    /**
     * Builds a new search screen for each tap. Positions 0 to 3 map one to one; any other value,
     * in practice 4, falls to the PAE search.
     */
    private BaseFragment pesquisa(int posicao) {
        switch (posicao) {
            case 0: return new PesquisaMultaFragment();
            case 1: return new PesquisaDefesaFragment();
            case 2: return new PesquisaRecursosFragment();
            case 3: return new PesquisaIndicacaoCondutorFragment();
            default: return new PesquisaPAEFragment();
        }
    }

    /**
     * There is no case 0, because Multa has no filing screen. A 0 here would fall to the default
     * and open the PAE filing, which the null check in onClick prevents.
     */
    private BaseFragment cadastro(int posicao) {
        switch (posicao) {
            case 1: return new CadDefesaInicialFragment();
            case 2: return new CadRecursosInicialFragment();
            case 3: return new CadIndCondInicialFragment();
            default: return new CadPAEInicialFragment();
        }
    }

    /**
     * The host activity must implement MenuAdapter.FragmentCaller, or the cast throws
     * ClassCastException. getActivity() returns null once the fragment is detached.
     */
    private void abrir(BaseFragment fragment) {
        ((MenuAdapter.FragmentCaller) getActivity()).startNavigation(fragment);
    }
}
