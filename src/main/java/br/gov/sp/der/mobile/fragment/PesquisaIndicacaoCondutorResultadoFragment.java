/*
 * Shows a paged list of driver-indication records for the renavam and plate passed in the
 * fragment's arguments, and loads more pages as the user scrolls to the end. onCreateView reads
 * the first page into indicacaoCondutorList and installs a scroll listener. onResume builds the
 * animated adapter and fills it with that page. When the list end is reached and the current page
 * holds exactly 10 entries, the listener starts CarregarMaisRecursos with the AIT of the tenth
 * entry as a cursor. That task fetches the next page off the main thread, replaces
 * indicacaoCondutorList and appends the page to the adapter. The spinner footer is removed once a
 * page holds fewer than 10 entries.
 */
package br.gov.sp.der.mobile.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.IndicacaoCondutor;
import br.gov.sp.der.mobile.model.IndicacaoCondutorDetalhe;
import br.gov.sp.der.mobile.model.IndicacaoList;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

public class PesquisaIndicacaoCondutorResultadoFragment extends BaseFragment {

    private ListView listView;

    private String renavam;
    private String placa;

    private TextView renavamTxt;
    private TextView placaTxt;
    private RelativeLayout layoutTop;

    /**
     * Holds only the most recently loaded page, not the whole list shown; the size checks and the
     * AIT cursor below read this page.
     */
    private IndicacaoCondutor indicacaoCondutorList;

    private IndicacaoListAdapter adapter;

    ProgressBar progressBar;

    /**
     * Last load-more task started, kept so onDestroy can cancel it.
     */
    CarregarMaisRecursos task;

    View instance;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_list_indicacao_condutor, container, false);

        listView = instance.findViewById(R.id.listIndicacao);

        // The arguments must hold "renavam", "placa" and a serializable IndicacaoCondutor under
        // "indicacoesCondutor"; b is used without a check.
        final Bundle b = getArguments();
        renavam = b.getString("renavam");
        placa = b.getString("placa");
        indicacaoCondutorList = (IndicacaoCondutor) b.getSerializable("indicacoesCondutor");

        renavamTxt = instance.findViewById(R.id.txtRenavam);
        renavamTxt.setText(renavam);
        placaTxt = instance.findViewById(R.id.txtPlaca);
        placaTxt.setText(placa);

        // This spinner is the list footer and stays visible while another page may exist.
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pb));
        progressBar.setVisibility(View.VISIBLE);

        // Configurar o progress bar quando carregar o footer
        listView.addFooterView(progressBar);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // With a threshold of 0, a load fires only when the last row is on screen. That last
            // row is the footer, because totalItemCount counts it.
            private int visibleThreshold = 0;
            private int previousTotal = 0;
            // Starts true so nothing is requested before the first rows are laid out.
            private boolean loading = true;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading) {
                    // A growing item count means a new page has arrived, which re-arms the
                    // trigger.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 10 rows plus footer gives totalItemCount 11. With 6 visible rows and
                // firstVisibleItem 5, 11-6=5 <= 5+0, so the next page is requested. A page with
                // fewer than 10 entries never triggers.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                        && indicacaoCondutorList.getIndicacoesCondutor().size() == 10) {

                    task = new CarregarMaisRecursos((MainLayoutActivity)getActivity());
                    IndicacaoList novaPesquisa = new IndicacaoList();
                    novaPesquisa.setRenavam(renavam);
                    novaPesquisa.setPlaca(placa);
                    // Index 9 is the last entry of a full page. Its AIT tells the service where
                    // the next page starts.
                    novaPesquisa.setAit(indicacaoCondutorList.getIndicacoesCondutor().get(9).getAit());

                    task.execute(novaPesquisa);

                    // Blocks new requests until totalItemCount grows. A failed or empty fetch does
                    // not grow it, so scrolling does not request again.
                    loading = true;
                }
            }
        });

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter survives pause and resume, so this check keeps the first page from being
        // added a second time.
        if (adapter == null) {
            // Adicionar animacao
            adapter = new IndicacaoListAdapter(getActivity(), null);
            SwingBottomInAnimationAdapter sAdapter = new SwingBottomInAnimationAdapter(adapter);
            // Rows animate in from the bottom after a 300 ms delay. The wrapper needs the list
            // reference to track which rows are already shown.
            sAdapter.setInitialDelayMillis(300);
            sAdapter.setAbsListView(listView);

            listView.setAdapter(sAdapter);
            adapter.addAll(indicacaoCondutorList.getIndicacoesCondutor());
        }


        // A short first page means there is nothing more to load.
        if (indicacaoCondutorList.getIndicacoesCondutor().size() < 10) {
            listView.removeFooterView(progressBar);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( task != null ){
            // After cancel, AsyncTask skips onPostExecute, so nothing is appended to a destroyed
            // fragment. A page landing while the fragment is only paused is still appended.
            task.cancel(true);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public IndicacaoListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns true on failure: false means the page was fetched and stored in
     * indicacaoCondutorList.
     */
    class CarregarMaisRecursos extends AsyncTask<IndicacaoList, Void, Boolean> {

        String msg;
        MainLayoutActivity activity;

        //Lista de  adicionais que serao agregados ao resultado
        List<IndicacaoCondutorDetalhe> lista;

        CarregarMaisRecursos(MainLayoutActivity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(IndicacaoList... indicacaoList) {
            try {
                RestService service = new RestService();

                // Only the first argument is read; it carries renavam, plate and the AIT cursor.
                IndicacaoList indicacao = indicacaoList[0];
                PesquisaMultaTO pesquisa = new PesquisaMultaTO();
                pesquisa.setRenavam(indicacao.getRenavam());
                pesquisa.setPlaca(indicacao.getPlaca());
                pesquisa.setAit(indicacao.getAit());

                // Replaces the fragment's field with the new page. onPostExecute appends this page
                // and reads its size. On a failure the previous page stays and msg is shown.
                indicacaoCondutorList = service.getIndicacaoCondutorList(pesquisa);
                lista = indicacaoCondutorList.getIndicacoesCondutor();
                return false;
            } catch (ServiceException e) {
                e.printStackTrace();
                msg = e.getMessage();
            } catch (Throwable e) {
                msg = "Ocorreu um erro interno.";
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean failed) {
            super.onPostExecute(failed);

            // carregar mais dados e adiciona a lista no adapter
            if (!failed) {
                // Reads the field that doInBackground just replaced, which holds the new page.
                adapter.addAll(indicacaoCondutorList.getIndicacoesCondutor());
            } else {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }

            // remover o progress bar do footer
            if (indicacaoCondutorList.getIndicacoesCondutor().size() < 10) {
                // After a failure the previous page is still in the field. If that page was full,
                // the spinner stays.
                listView.removeFooterView(progressBar);
            }
        }
    }


}
