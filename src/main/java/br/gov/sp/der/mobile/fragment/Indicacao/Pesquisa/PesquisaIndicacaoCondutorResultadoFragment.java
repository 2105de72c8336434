/*
 * Shows a driver's indication records passed in the fragment arguments and fetches further pages
 * as the user scrolls to the end. A header shows the search keys that were supplied. The field
 * indicacaoCondutorList always holds only the most recent page. The scroll listener reads it to
 * build the next request, the CarregarMaisRecursos task replaces it, and both onResume and the
 * task drop the footer spinner when that page has fewer than 10 rows. Tapping a row's second-copy
 * action stores the row and asks the presenter for its PDF, first requesting storage permission on
 * API 23 and above.
 */
package br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Indicacao.PesquisaIndicacaoResultadoContract;
import br.gov.sp.der.mobile.MVP.Presenter.Indicacao.PesquisaIndicacaoResultadoPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.IndicacaoCondutor;
import br.gov.sp.der.mobile.model.IndicacaoCondutorDetalhe;
import br.gov.sp.der.mobile.model.IndicacaoList;
import br.gov.sp.der.mobile.model.IndicacaoPDFRequest;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.util.AlertUtil;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

import org.aviran.cookiebar2.CookieBar;

public class PesquisaIndicacaoCondutorResultadoFragment extends BaseFragment implements PesquisaIndicacaoResultadoContract.view, IndicacaoListAdapter.IClickIndicacao {

    /**
     * Root view inflated in onCreateView; every view lookup in this fragment goes through it.
     */
    View instance;

    private ListView listView;
    private String placa;
    private String renavam;
    private String ait;
    private String cnh;
    private RelativeLayout layoutTop;
    private TextView aitTxt;
    private TextView renavamTxt;
    private TextView placaTxt;
    private TextView cnhTxt;
    private ProgressBar progressBar2;

    /**
     * Only the most recently started page task is kept, so onDestroy can cancel just that one.
     */
    CarregarMaisRecursos task;
    /**
     * Holds the latest page, not every row shown; each successful page load overwrites it.
     */
    private IndicacaoCondutor indicacaoCondutorList;
    private String nome;
    private TextView nomeTxt;
    private IndicacaoListAdapter adapter;
    PesquisaIndicacaoResultadoPresenter presenter;
    /**
     * Kept while the permission dialog is open so onRequestPermissionsResult can build the PDF
     * request for the same row.
     */
    IndicacaoCondutorDetalhe selectedIndicacao;
    /**
     * Spinner built in code and used as the list footer; it is separate from progressBar2, which
     * comes from the layout and is driven by showProgress.
     */
    ProgressBar progressBar;


    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage permission
     * answer.
     */
    private static final int MEMORY_PERMISSION = 200;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_list_indicacao_condutor, container, false);

        presenter = new PesquisaIndicacaoResultadoPresenter(this);

        this.progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pb));

        listView = instance.findViewById(R.id.listIndicacao);

        // The fragment must be created with arguments; a null bundle throws NullPointerException
        // on the first getString.
        Bundle bundle = this.getArguments();
        this.renavam = bundle.getString("renavam");
        this.placa = bundle.getString("placa");
        this.ait = bundle.getString("ait");
        this.cnh = bundle.getString("cnh");
        this.nome = bundle.getString("nome");

        // This entry is required, because onResume and the scroll listener dereference it without
        // a null check.
        this.indicacaoCondutorList = (IndicacaoCondutor) bundle.getSerializable("indicacoesCondutor");

        progressBar2 = instance.findViewById(R.id.progressBar2);

        // All five labels start hidden, and the branch below shows only the pair that matches the
        // keys supplied.
        instance.findViewById(R.id.textPlaca).setVisibility(View.INVISIBLE);
        instance.findViewById(R.id.textAit).setVisibility(View.INVISIBLE);
        instance.findViewById(R.id.textRenavam).setVisibility(View.INVISIBLE);
        instance.findViewById(R.id.textCNH).setVisibility(View.INVISIBLE);
        instance.findViewById(R.id.textNome).setVisibility(View.INVISIBLE);


        // Example: renavam set and cnh null shows renavam and placa; cnh set and renavam null
        // shows CNH and nome; both null shows AIT and placa. If both are set, no branch matches
        // and every label stays hidden.
        if (this.renavam != null && cnh == null) {
            renavamTxt = instance.findViewById(R.id.txtRenavam);
            renavamTxt.setText(this.renavam);

            placaTxt = instance.findViewById(R.id.txtPlaca);
            placaTxt.setText(placa);

            instance.findViewById(R.id.textRenavam).setVisibility(View.VISIBLE);
            instance.findViewById(R.id.textPlaca).setVisibility(View.VISIBLE);
        } else if (this.renavam == null && cnh != null) {
            cnhTxt = instance.findViewById(R.id.txtCnh);
            cnhTxt.setText(cnh);

            nomeTxt = instance.findViewById(R.id.txtNome);
            nomeTxt.setText(nome);

            instance.findViewById(R.id.textCNH).setVisibility(View.VISIBLE);
            instance.findViewById(R.id.textNome).setVisibility(View.VISIBLE);
        } else if (this.renavam == null && this.cnh == null) {
            aitTxt = instance.findViewById(R.id.txtAit);
            aitTxt.setText(this.ait);

            placaTxt = instance.findViewById(R.id.txtPlaca);
            placaTxt.setText(this.placa);

            instance.findViewById(R.id.textAit).setVisibility(View.VISIBLE);
            instance.findViewById(R.id.textPlaca).setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.VISIBLE);
        // The footer is added here, before onResume calls setAdapter, because platform versions
        // before KitKat reject addFooterView once an adapter is set.
        listView.addFooterView(progressBar);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // A threshold of 0 means a load starts only when the last row is on screen.
            private int visibleThreshold = 0;
            private int previousTotal = 0;
            // Starts true, so the first callback only records the current total as previousTotal
            // instead of starting a load.
            private boolean loading = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (loading) {
                    // Loading is re-armed only when the list has grown. If a request adds no rows,
                    // loading stays true and no further page is requested.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 10 items (including the footer), 5 visible, first visible 5 gives 10 -
                // 5 <= 5 + 0, so it loads. The size >= 9 check keeps the page's last row below in range.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) &&
                        indicacaoCondutorList.getIndicacoesCondutor().size() >= 9) {

                    // A new task is made for each trigger. The cast requires the host activity to
                    // be a MainLayoutActivity, otherwise it throws ClassCastException.
                    task = new CarregarMaisRecursos((MainLayoutActivity) getActivity());

                    IndicacaoList recursos = new IndicacaoList();
                    List<IndicacaoCondutorDetalhe> pagina = indicacaoCondutorList.getIndicacoesCondutor();
                    IndicacaoCondutorDetalhe ultima = pagina.get(pagina.size() - 1);

                    // A null or blank renavam means a CNH search, so only cnh is sent plus the
                    // last row's fields. Otherwise the original renavam and placa are sent with
                    // the last row's AIT and situation.
                    if (renavam == null || renavam.trim().equals("")) {
                        recursos.setRenavam(null);
                        recursos.setCnh(cnh);
                        // The last entry of the latest page supplies the key fields sent with the
                        // next-page request.
                        recursos.setPlaca(ultima.getPlaca());
                        recursos.setAit(ultima.getAit());
                        recursos.setSituacao(ultima.getSituacao());
                    } else {
                        recursos.setRenavam(renavam);
                        recursos.setPlaca(placa);
                        recursos.setCnh(null);
                        recursos.setNome(null);
                        recursos.setAit(ultima.getAit());
                        recursos.setSituacao(ultima.getSituacao());
                    }

                    // The request object is fully filled before execute, because doInBackground
                    // reads it on another thread.
                    task.execute(recursos);

                    // Blocks further scroll callbacks from starting another task until the adapter
                    // reports more rows.
                    loading = true;
                }
            }
        });

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is built and filled with the page from the arguments only once, so later
        // resumes do not add the same rows again.
        if (adapter == null) {
            adapter = new IndicacaoListAdapter(getActivity(), this);
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
            // Rows are wrapped so they swing in from the bottom, with the first animation delayed
            // by 300 ms.
            animationAdapter.setInitialDelayMillis(300);
            animationAdapter.setAbsListView(listView);
            listView.setAdapter(animationAdapter);
            adapter.addAll(indicacaoCondutorList.getIndicacoesCondutor());
        }

        // A page of fewer than 10 rows is treated as the end. For example, 7 rows removes the
        // footer, while 10 rows keeps it as the loading indicator.
        if (indicacaoCondutorList.getIndicacoesCondutor().size() < 10) {
            listView.removeFooterView(this.progressBar);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask runs onCancelled instead of onPostExecute, so a destroyed
        // fragment gets no list updates. A page landing while the fragment is only paused is
        // still added.
        if (task != null) {
            task.cancel(true);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public IndicacaoListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showMessage(String message) {
        // Presenter errors appear as a dialog titled "Erro".
        AlertUtil.showAlert(getActivity(), "Erro", message);
    }

    @Override
    public void showProgress(boolean visible) {
        // Drives the layout's progressBar2 for the PDF request, not the list footer.
        if (visible) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only MEMORY_PERMISSION is handled. An empty result array, as from a cancelled dialog, or
        // a denial shows the warning instead of downloading.
        switch (requestCode) {
            case MEMORY_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getPDF(new IndicacaoPDFRequest(selectedIndicacao.getAit(), selectedIndicacao.getPlaca()), getActivity());
                } else {
                    AlertUtil.showAlert(getActivity(), "Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                }
        }
    }

    @Override
    public void click2Via(IndicacaoCondutorDetalhe item) {
        // Stored before any permission request so the asynchronous callback can reach the chosen
        // row.
        selectedIndicacao = item;
        // Runtime permission checks apply only from API 23. Below that, storage access is granted
        // at install, so the PDF is requested directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
            } else {
                presenter.getPDF(new IndicacaoPDFRequest(selectedIndicacao.getAit(), selectedIndicacao.getPlaca()), getActivity());
            }
        } else {
            presenter.getPDF(new IndicacaoPDFRequest(selectedIndicacao.getAit(), selectedIndicacao.getPlaca()), getActivity());
        }
    }

    /**
     * A non-static inner class, so it reads and writes the fragment's indicacaoCondutorList,
     * adapter, listView and progressBar directly.
     */
    class CarregarMaisRecursos extends AsyncTask<IndicacaoList, Void, Boolean> {

        MainLayoutActivity activity;
        List<IndicacaoCondutorDetalhe> lista;
        String msg;

        CarregarMaisRecursos(MainLayoutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(IndicacaoList... params) {
            try {
                RestService service = new RestService();
                IndicacaoList recurso = params[0];

                PesquisaMultaTO pesquisa = new PesquisaMultaTO();
                pesquisa.setRenavam(recurso.getRenavam());
                pesquisa.setPlaca(recurso.getPlaca());
                pesquisa.setAit(recurso.getAit());
                pesquisa.setCnh(recurso.getCnh());
                pesquisa.setSituacao(recurso.getSituacao());

                // The field is replaced with the new page. Later last-row keys and the size < 10
                // checks then refer to this page only. If the call throws, the previous page
                // stays and the task reports that nothing more was found.
                indicacaoCondutorList = service.getIndicacaoCondutorList(pesquisa);
                lista = indicacaoCondutorList.getIndicacoesCondutor();
                // False means "not nothing found", matching the parameter name in onPostExecute.
                return false;
            } catch (ServiceException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.getMessage();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean nothingFound) {
            super.onPostExecute(nothingFound);

            // On success the new page is appended after the rows already shown. On failure a
            // bottom CookieBar says there is nothing more, for 5000 ms.
            if (!nothingFound) {
                adapter.addAll(indicacaoCondutorList.getIndicacoesCondutor());
            } else {
                CookieBar.build(getActivity()).setMessage("Nada a mais para exibir").setDuration(5000).setCookiePosition(CookieBar.BOTTOM).setBackgroundColor(R.color.dark_grey).show();
            }

            // Same end-of-list rule as onResume, applied to the page just loaded, or to the
            // previous page if the request failed.
            if (indicacaoCondutorList.getIndicacoesCondutor().size() < 10) {
                listView.removeFooterView(progressBar);
            }
        }
    }
}
