/*
 * Shows the fines of one vehicle, seeded from the fragment arguments, and fetches further pages
 * from the REST service as the user scrolls. onCreateView reads the renavam and the MultasList and
 * wires the list listeners. onResume refills the adapter from that list and resets the paging
 * flags. Near the end of the list, the scroll listener starts CarregarMaisMultas with the last
 * fine shown as a cursor, and its rows are appended to the same adapter. Tapping a row runs
 * DetalharMulta, which either pushes a MultaDetalheFragment through the FragmentContainer activity
 * or shows a toast. Both inner tasks read the fragment's fields directly.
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
import br.gov.sp.der.mobile.adapter.MultasListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.Multa;
import br.gov.sp.der.mobile.model.MultaDetalhe;
import br.gov.sp.der.mobile.model.MultasList;
import br.gov.sp.der.mobile.model.PesquisaMultaDetalheTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

public class ListMultaRenavamFragment extends BaseFragment {

    View instance; //view principal
    private String renavam;
    private String placa;
    private MultasListAdapter adapter;
    private TextView renavamTxt;
    private TextView placaTxt;
    private ListView multasListView;
    private RelativeLayout layoutTop;
    ProgressBar progressBar;
    CarregarMaisMultas task;
    DetalharMulta detalharMulta;
    // The scroll listener's paging state. onResume resets it with the rows it counts.
    private int previousTotal = 0;
    private boolean loading = true;
    private MultasList multasList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_list_multa_renavam, container, false);

        Bundle b = getArguments();
        renavam = b.getString("renavam");
        // The arguments must carry a MultasList under "multasList". Its plate fills the label, and
        // its fines seed the adapter on every onResume.
        multasList = (MultasList) b.getSerializable("multasList");
        // Kept so DetalharMulta can send the plate with each detail request.
        placa = multasList.getPlaca();

        renavamTxt = instance.findViewById(R.id.txtRenavam);
        renavamTxt.setText(renavam);

        placaTxt = instance.findViewById(R.id.txtPlaca);
        placaTxt.setText(multasList.getPlaca());

        multasListView = instance.findViewById(R.id.listMultas);
        multasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Multa entry = (Multa) parent.getItemAtPosition(position);
                // Only the latest detail request is kept, so onDestroyView can cancel it.
                detalharMulta = new DetalharMulta((MainLayoutActivity) getActivity());
                detalharMulta.execute(entry);
            }
        });

        multasListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // With a threshold of zero, a page is requested only once the last row is on screen.
            private int visibleThreshold = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // After each request, loading stays true until the row count grows past
                // previousTotal, so one scroll burst sends one request. If a page adds no rows,
                // loading stays true and nothing more is requested until onResume resets it.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: with 20 rows, 8 visible and the first visible at 12, 20 - 8 = 12 <= 0 +
                // 12, so the next page is requested. With the first visible at 11 it is not.
                if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
                    task = new CarregarMaisMultas((MainLayoutActivity) getActivity());

                    // The request carries only the last fine in the adapter. CarregarMaisMultas
                    // reads its base, AIT and date as the cursor for the next page.
                    MultasList novaPesquisa = new MultasList();
                    novaPesquisa.setRenavam(multasList.getRenavam());
                    novaPesquisa.setPlaca(multasList.getPlaca());
                    novaPesquisa.getMultas().add(adapter.get((adapter.multasCount() - 1)));
                    task.execute(novaPesquisa);
                    loading = true;
                }
            }
        });


        layoutTop = instance.findViewById(R.id.relativeLayout);
        // Built in code with the pb drawable. CarregarMaisMultas takes it off the list footer when
        // it ends with a message.
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pb));
        progressBar.setVisibility(View.VISIBLE);


        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter survives pause/resume. Each resume refills it from the list in the
        // arguments, so pages added by scrolling are replaced and the paging state starts over.
        if (adapter == null) {
            adapter = new MultasListAdapter(getActivity());
        }
        // A new animation wrapper is made on each resume and bound to the list, so the rows swing
        // in from the bottom after a 300 ms initial delay.
        SwingBottomInAnimationAdapter sAdapter = new SwingBottomInAnimationAdapter(adapter);
        sAdapter.setInitialDelayMillis(300);
        sAdapter.setAbsListView(multasListView);
        multasListView.setAdapter(sAdapter);

        if (!adapter.isEmpty()) {
            adapter.clear();
        }
        adapter.addAll(multasList.getMultas());
        previousTotal = 0;
        loading = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the latest page task is cancelled. Once cancelled, its onPostExecute does not run,
        // so no rows are appended to a paused screen.
        if (task != null)
            task.cancel(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A detail still loading when the screen goes would open over the screen the user went to.
        if (detalharMulta != null)
            detalharMulta.cancel(true);
    }

    /**
     * Consulta Detalhe de uma determinada multa
     */
    class DetalharMulta extends AsyncTask<Multa, Void, Boolean> {
        MainLayoutActivity activity;
        String msg;
        MultaDetalhe multaDetalhe;

        DetalharMulta(MainLayoutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Multa... multasRenavams) {

            try {
                RestService service = new RestService();
                Multa multa = multasRenavams[0];

                PesquisaMultaDetalheTO pesquisa = new PesquisaMultaDetalheTO();
                pesquisa.setAit(multa.getAit());
                pesquisa.setBase(multa.getBase());
                pesquisa.setPlaca(placa);
                multaDetalhe = service.getMultaDetalhe(pesquisa);

                return true;

            } catch (ServiceException b) {
                msg = b.getMessage(); //trata os aviso de negócio
            } catch (Exception e) {
                msg = "Ocorreu um erro interno"; //trata os erros de execução, como problemas de rede, por exemplo
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The hosting activity must implement FragmentContainer. It is looked up when the task
            // finishes, not taken from the activity passed to the constructor.
            FragmentContainer ac = (FragmentContainer) getActivity();
            Context ctx = (Context) ac;

            if (aBoolean) {//se nao houve erros
                Bundle b = new Bundle();
                // "multaDetalhe" is the key MultaDetalheFragment reads in onCreateView.
                b.putSerializable("multaDetalhe", multaDetalhe);
                MultaDetalheFragment proximo = new MultaDetalheFragment();
                proximo.setArguments(b);
                ac.pushFragment(proximo);
            } else {//se houve algum erro
                Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Consulta mais multas, para um determinado renavam, baseando-se no último AIT da lista
     */
    class CarregarMaisMultas extends AsyncTask<MultasList, Void, Boolean> {
        MainLayoutActivity activity;
        String msg;
        List<Multa> lista;

        CarregarMaisMultas(MainLayoutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(MultasList... multasLists) {

            try {
                RestService service = new RestService();
                MultasList multasList = multasLists[0];

                PesquisaMultaTO pesquisa = new PesquisaMultaTO();
                pesquisa.setRenavam(multasList.getRenavam());
                pesquisa.setPlaca(multasList.getPlaca());
                // The last element is the cursor fine. Its base, AIT and infraction date tell the
                // service where the next page starts.
                Multa multa = multasList.getMultas().get(multasList.getMultas().size() - 1);
                pesquisa.setBase(multa.getBase());
                pesquisa.setAit(multa.getAit());
                pesquisa.setDataInfracao(multa.getDataInfracao());
                multasList = service.getMultasList(pesquisa);
                lista = multasList.getMultas();

                return true;
            } catch (ServiceException b) {
                msg = b.getMessage(); //trata os aviso de negócio
            } catch (Exception e) {
                msg = "Ocorreu um erro interno"; //trata os erros de execução, como problemas de rede, por exemplo
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {//se nao houve erros
                // Appending raises the list's row count, which is what lets the scroll listener
                // clear loading and request again.
                adapter.addAll(lista);
            } else {//se houve algum erro
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
            // msg stays null on success, so the footer is removed only after a failure that
            // produced a message longer than one character.
            if (msg != null && msg.length() > 1) {
                multasListView.removeFooterView(progressBar);
            }
        }
    }

    /**
     * Exposes the list, the seed list and the adapter to callers outside the fragment.
     */
    public ListView getMultasListView() {
        return multasListView;
    }

    public MultasList getMultasList() {
        return multasList;
    }

    public MultasListAdapter getAdapter() {
        return adapter;
    }
}
