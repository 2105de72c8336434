/*
 * Lists the fines linked to one RENAVAM and plate, loads more rows as the list is scrolled, and
 * opens a fine's detail on tap. The arguments carry the RENAVAM string and the first page.
 * onResume loads that page into the adapter, and the scroll listener pages on a background task
 * using the RENAVAM, the plate and the last row's ait. A tap runs DetalharMulta, which looks up
 * the detail with the fragment's plate and pushes a detail fragment onto the host. The tasks write
 * their results back into the fragment's adapter, list view and fields from their main-thread
 * callbacks.
 */
package br.gov.sp.der.mobile.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.adapter.MultasEmbarcadorRenavamListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.MultaDetalhe;
import br.gov.sp.der.mobile.model.MultaEmbarcadorRenavam;
import br.gov.sp.der.mobile.model.MultasEmbarcadorRenavamList;
import br.gov.sp.der.mobile.model.PesquisaMultaDetalheTO;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorRenavamTO;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

public class ListMultaEmbarcadorRenavamFragment  extends BaseFragment {

    private ListView multasEmbarcadorListView;
    private MultasEmbarcadorRenavamListAdapter adapter;
    private RelativeLayout layoutTop;
    private MultasEmbarcadorRenavamList multasEmbarcadorRenavamList;
    private String renavam;

    ProgressBar progressBar;
    /**
     * Holds the most recent page request so that onPause can cancel it. A cancelled AsyncTask
     * skips onPostExecute, so its rows are never appended.
     */
    CarregarMaisMultasEmbarcador task;
    DetalharMulta detalharMulta;
    // The scroll listener's paging state. onResume resets it with the rows it counts.
    private int previousTotal = 0;
    /**
     * Blocks new page requests while true. It clears only when the list reports more rows than
     * previousTotal.
     */
    private boolean loading = true;

    View instance;
    private TextView renavamTxt;
    private String placa;
    private TextView placaTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        instance = inflater.inflate(R.layout.fragment_list_multa_embarcador, container, false);
        Bundle b = getArguments();
        // The RENAVAM shown on screen comes from this string argument. Page requests instead use
        // the list's own getRenavam, so the two sources must agree.
        renavam = b.getString("renavam");
        multasEmbarcadorRenavamList = (MultasEmbarcadorRenavamList) b.getSerializable("multasEmbarcadorList");
        // The plate from the first page is kept in a field. It is reused for every detail lookup,
        // whichever row is tapped.
        placa = multasEmbarcadorRenavamList.getPlaca();

        renavamTxt = instance.findViewById(R.id.txtRenavam);
        renavamTxt.setText(renavam);
        placaTxt = instance.findViewById(R.id.txtPlaca);
        placaTxt.setText(placa);


        multasEmbarcadorListView = instance.findViewById(R.id.listMultas);

        multasEmbarcadorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final MultaEmbarcadorRenavam entry = (MultaEmbarcadorRenavam) parent.getItemAtPosition(position);

                // Only the latest detail request is kept, so onDestroyView can cancel it.
                detalharMulta = new DetalharMulta((MainLayoutActivity) getActivity());
                detalharMulta.execute(entry);
            }
        });


        multasEmbarcadorListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int visibleThreshold = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // After each request the gate stays shut until the row count grows. A page that
                // fails or returns nothing leaves it shut until onResume. An empty first page
                // never opens it, because 0 is not greater than 0.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // With visibleThreshold 0 the test is true when the last row is visible. With 15
                // rows, 6 visible and the first visible at 9, 15 - 6 = 9 <= 9, so it fires. With
                // the first visible at 8 the test is 9 <= 8 and fails.
                if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
                    task = new CarregarMaisMultasEmbarcador((MainLayoutActivity) getActivity());
                    // The paging request copies the RENAVAM and plate from the first page and adds
                    // only the adapter's last row, whose ait the task sends.
                    MultasEmbarcadorRenavamList novaPesquisa = new MultasEmbarcadorRenavamList();
                    novaPesquisa.setRenavam(multasEmbarcadorRenavamList.getRenavam());
                    novaPesquisa.setPlaca(multasEmbarcadorRenavamList.getPlaca());
                    novaPesquisa.getMultasEmbarcador().add(adapter.get(adapter.multasEmbarcadorCount()-1));
                    task.execute(novaPesquisa);
                    // Raised immediately, because repeated onScroll calls would otherwise start
                    // more requests for the same position.
                    loading = true;
                }
            }
        });

        layoutTop = instance.findViewById(R.id.relativeLayout);

        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pb));
        progressBar.setVisibility(View.VISIBLE);

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once per fragment instance and kept across view recreation. The animation
        // wrapper is rebuilt on each resume because the ListView may be new.
        if (adapter == null) {
            adapter = new MultasEmbarcadorRenavamListAdapter(getActivity());
        }

        SwingBottomInAnimationAdapter sAdapter = new SwingBottomInAnimationAdapter(adapter);
        // Rows animate in from the bottom after a 300 ms initial delay.
        sAdapter.setInitialDelayMillis(300);
        sAdapter.setAbsListView(multasEmbarcadorListView);
        multasEmbarcadorListView.setAdapter(sAdapter);
        // The list is reset to the first page on every resume, so pages loaded by scrolling are
        // dropped, and the paging state starts over with them.
        if (!adapter.isEmpty()) {
            adapter.clear();
        }
        adapter.addAll(multasEmbarcadorRenavamList.getMultasEmbarcador());
        previousTotal = 0;
        loading = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stays null until the scroll listener has requested a page.
        if (task != null){
            task.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A detail still loading when the screen goes would open over the screen the user went to.
        if (detalharMulta != null){
            detalharMulta.cancel(true);
        }
    }

    public ListView getMultasEmbarcadorListView() {
        return multasEmbarcadorListView;
    }

    public MultasEmbarcadorRenavamList getMultasEmbarcadorRenavamList() {
        return multasEmbarcadorRenavamList;
    }

    public MultasEmbarcadorRenavamListAdapter getAdapter() {
        return adapter;
    }


    class DetalharMulta extends AsyncTask<MultaEmbarcadorRenavam,Void,Boolean> {

        String msg;
        MainLayoutActivity activity;
        MultaDetalhe multaDetalhe;

        DetalharMulta(MainLayoutActivity activity){
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(MultaEmbarcadorRenavam... multasRenavams) {
            try {
                RestService service = new RestService();

                // Exactly one row is passed, the one the user tapped.
                MultaEmbarcadorRenavam multa = multasRenavams[0];

                PesquisaMultaDetalheTO pesquisa = new PesquisaMultaDetalheTO();
                pesquisa.setAit(multa.getAit());
                pesquisa.setBase(multa.getBase());
                // The plate comes from the fragment's field, not from the row, so every lookup
                // uses the first page's plate.
                pesquisa.setPlaca(placa);

                multaDetalhe = service.getMultaDetalhe(pesquisa);

                return true;
            } catch (ServiceException e) {
                // The message of a ServiceException is shown as is. Any other exception shows a
                // fixed text.
                msg = e.getMessage();
            } catch (Exception e) {
                msg = "Ocorreu um erro interno";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The host is fetched when the result arrives and must implement FragmentContainer and
            // also be a Context for the toast.
            FragmentContainer ac = (FragmentContainer) getActivity();
            Context ctx = (Context) ac;

            if (aBoolean) {
                Bundle b = new Bundle();
                b.putSerializable("multaDetalhe", multaDetalhe);

                MultaDetalheFragment proximo = new MultaDetalheFragment();
                proximo.setArguments(b);

                // The detail screen receives the fetched MultaDetalhe under the "multaDetalhe"
                // key.
                ac.pushFragment(proximo);

            } else {

                Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    class CarregarMaisMultasEmbarcador extends AsyncTask<MultasEmbarcadorRenavamList, Void, Boolean> {

        String msg;
        MainLayoutActivity activity;
        List<MultaEmbarcadorRenavam> lista;


        CarregarMaisMultasEmbarcador(MainLayoutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(MultasEmbarcadorRenavamList... multasEmbarcadorRenavamLists) {
            try {
                RestService service = new RestService();

                MultasEmbarcadorRenavamList multasEmbarcadorRenavamList  = multasEmbarcadorRenavamLists[0];
                PesquisaMultaEmbarcadorRenavamTO pesquisa =  new PesquisaMultaEmbarcadorRenavamTO();
                pesquisa.setRenavam(multasEmbarcadorRenavamList.getRenavam());
                pesquisa.setPlaca(multasEmbarcadorRenavamList.getPlaca());
                // Takes the last element, which is the single row the scroll listener put in. Its
                // ait is the paging key.
                MultaEmbarcadorRenavam multa = multasEmbarcadorRenavamList.getMultasEmbarcador().get(multasEmbarcadorRenavamList.getMultasEmbarcador().size() - 1);
                pesquisa.setAit(multa.getAit());

                // If the service returned null, the next line would throw, and the generic
                // internal error would be shown.
                MultasEmbarcadorRenavamList result = service.getMultasEmbarcadorPorRenavamList(pesquisa);

                lista = result.getMultasEmbarcador();

                return true;
            } catch (ServiceException e) {
                msg = e.getMessage();
            } catch (Exception e) {
                msg = "Ocorreu um erro interno";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // New rows raise the row count, which reopens the loading gate on the next
                // onScroll. An empty result keeps it shut.
                adapter.addAll(lista);
            } else {
                // Uses the activity captured at construction rather than the current host.
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }


            // msg is assigned only on failure and each page gets a new task. So the spinner footer
            // goes only after a failed page whose message is longer than one character.
            if (msg != null && msg.length() > 1) {
                multasEmbarcadorListView.removeFooterView(progressBar);
            }
        }
    }
}
