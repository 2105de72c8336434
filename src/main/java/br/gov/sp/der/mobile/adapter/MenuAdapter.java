/*
 * Builds one of two fixed navigation menus, chosen by the tipo string, and draws each entry as a
 * row whose touch opens that entry's fragment. The constructor fills itensMenu with ItemMenu
 * entries, each pairing an icon letter and a label with a fragment created up front. It also
 * requires the context to implement FragmentCaller. getView shows a pressed background while the
 * finger is down and, on release, hands the row's fragment to the caller's startNavigation.
 */
package br.gov.sp.der.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Cadastro.CadDefesaInicialFragment;
import br.gov.sp.der.mobile.fragment.Defesa.Pesquisa.PesquisaDefesaFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Cadastro.CadIndCondInicialFragment;
import br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa.PesquisaIndicacaoCondutorFragment;
import br.gov.sp.der.mobile.fragment.Multas.PesquisaMultaFragment;
import br.gov.sp.der.mobile.fragment.PAE.Cadastro.CadPAEInicialFragment;
import br.gov.sp.der.mobile.fragment.PAE.Pesquisa.PesquisaPAEFragment;
import br.gov.sp.der.mobile.fragment.PesquisaRecursoFragment;

import java.util.ArrayList;
import java.util.List;


public class MenuAdapter extends BaseAdapter {
    /**
     * The hosting context cast once in the constructor; every row release is forwarded to it.
     */
    private FragmentCaller caller;

    private Context context;
    /**
     * Filled only by the constructor, so getCount and every position stay fixed for the adapter's
     * life.
     */
    private List<ItemMenu> itensMenu = new ArrayList<>();

    /**
     * tipo is compared ignoring case: "Pesquisa" gives five search entries, "NOVO" gives three
     * registration entries, and anything else throws. A null tipo fails at the equalsIgnoreCase
     * call.
     */
    public MenuAdapter(Context context, String tipo) {
        if (tipo.equalsIgnoreCase("pesquisa")) {
            populateItensMenuPesquisa();
        } else if (tipo.equalsIgnoreCase("novo")) {
            populateItensMenuCadastro();
        } else {
            throw new RuntimeException("Tipo náo existente!");
        }
        this.context = context;
        // Rejecting any other context guarantees caller is set before a row can be touched.
        if (context instanceof FragmentCaller) {
            caller = (FragmentCaller) context;
        } else {
            throw new RuntimeException("Context deve ser um FragmentCaller.");
        }
    }

    /**
     * Implemented by the hosting context to show the fragment tied to a released menu row.
     */
    public interface FragmentCaller {
        void startNavigation(BaseFragment fragment);
    }

    private void populateItensMenuPesquisa() {
        // Each entry's fragment is created once here, and that same instance goes to
        // startNavigation on every tap of the entry.
        itensMenu.add(new ItemMenu("D", "Defesas / Recursos", new PesquisaRecursoFragment()));
        itensMenu.add(new ItemMenu("D", "Defesa de Autuação", new PesquisaDefesaFragment()));
        itensMenu.add(new ItemMenu("I", "Indicação de Condutor", new PesquisaIndicacaoCondutorFragment()));
        itensMenu.add(new ItemMenu("M", "Multa", new PesquisaMultaFragment()));
        itensMenu.add(new ItemMenu("P", "Penalidade de Advertência", new PesquisaPAEFragment()));
    }

    private void populateItensMenuCadastro() {
        itensMenu.add(new ItemMenu("D", "Defesa de Autuação", new CadDefesaInicialFragment()));
        itensMenu.add(new ItemMenu("I", "Indicação de Condutor", new CadIndCondInicialFragment()));
        itensMenu.add(new ItemMenu("P", "Penalidade de Advertência", new CadPAEInicialFragment()));
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        // A fresh row is inflated and its views cached in a Holder tag; a recycled row reads that
        // Holder back.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.menu_item, parent, false);
            holder = new Holder();
            holder.icon = view.findViewById(R.id.menu_icon);
            holder.text = view.findViewById(R.id.menu_link);
            holder.layout = view.findViewById(R.id.menu_layout);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.text.setText(itensMenu.get(position).getText());
        holder.icon.setText(itensMenu.get(position).getIcon());

        // The anonymous listener needs a final reference to the holder of the row being bound.
        final Holder listenerHolder = holder;
        // The touch listener is replaced on each bind, so a recycled row opens the entry at its
        // current position.
        holder.layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);

                Drawable defaultBackground = v.getResources().
                        getDrawable(R.drawable.list_element_background);

                switch (action) {
                    // Returning true on the down event keeps this listener receiving the rest of
                    // the gesture, which is what lets the up event below reach it.
                    case MotionEvent.ACTION_DOWN: {
                        listenerHolder.layout.setBackgroundResource(R.drawable.list_element_background_hover);
                        return true;
                    }
                    // Navigation starts first; the normal background is restored after it.
                    case MotionEvent.ACTION_UP: {
                        caller.startNavigation(itensMenu.get(position).getTarget());
                        listenerHolder.layout.setBackgroundResource(R.drawable.list_element_background);
                        return true;
                    }
                    // A cancelled gesture only restores the background. Having no return of its
                    // own, it falls through to the false below, as every other action does.
                    case MotionEvent.ACTION_CANCEL:
                        listenerHolder.layout.setBackgroundResource(R.drawable.list_element_background);
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return itensMenu.size();
    }

    @Override
    public Object getItem(int position) {
        return itensMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class Holder {
        TextView icon;
        TextView text;
        ConstraintLayout layout;
    }
}
