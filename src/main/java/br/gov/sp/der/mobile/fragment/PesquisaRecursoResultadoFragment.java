/*
 * Shows the recursos found for one RENAVAM and loads further pages as the user scrolls. The first
 * page comes from the fragment arguments and fills the adapter in onResume. Reaching the end of
 * the list starts CarregarMaisRecursos with the last shown recurso, whose tipo and ait select the
 * next page, and a successful load appends to the same adapter. Tapping an item asks the presenter
 * for its PDF, after a storage permission check on API 23 and later.
 */
package br.gov.sp.der.mobile.fragment;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.PesquisaPAERenavamContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.PesquisaPAERenavamPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.adapter.RecursosListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.PAEProtocolo;
import br.gov.sp.der.mobile.model.PesquisaRecursoTO;
import br.gov.sp.der.mobile.model.Recurso;
import br.gov.sp.der.mobile.model.RecursosList;
import br.gov.sp.der.mobile.util.AlertUtil;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

import org.aviran.cookiebar2.CookieBar;

public class PesquisaRecursoResultadoFragment extends BaseFragment implements RecursosListAdapter.IClick2Via, PesquisaPAERenavamContract.view {

    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private static final int MEMORY_PERMISSION = 200;

    PesquisaPAERenavamPresenter presenter;
    View instance;

    private ListView listView;
    private RecursosList recursosList;
    private TextView placaTxt;
    private TextView renavamTxt;
    private RecursosListAdapter adapter;
    private RelativeLayout layoutTop;
    ProgressBar progressBar;
    CarregarMaisRecursos task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        instance = inflater.inflate(R.layout.fragment_pesquisa_recurso_resultado, container, false);
        presenter = new PesquisaPAERenavamPresenter(this);

        listView = instance.findViewById(R.id.listResult);

        // Needs the Bundle set by PesquisaRecursoFragment; with no arguments getArguments returns
        // null and this line throws.
        recursosList = (RecursosList) getArguments().getSerializable(PesquisaRecursoFragment.RECURSO_ARGUMENTO);

        placaTxt = instance.findViewById(R.id.txtPlaca);
        placaTxt.setText(recursosList.getPlaca());

        renavamTxt = instance.findViewById(R.id.txtRenavam);
        renavamTxt.setText(recursosList.getRenavam());
        layoutTop = instance.findViewById(R.id.relativeLayout);

        // Spinner added as a list footer, so it counts in totalItemCount; it stays until a failed
        // load with a message removes it.
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.pb));
        progressBar.setVisibility(View.VISIBLE);
        listView.addFooterView(progressBar);

        // Carrega mais recursos a partir do último exibido ao chegar ao fim da lista
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // With a threshold of 0, a load starts only once the last row, the footer, is on
            // screen. loading starts true, so nothing is fetched until the list first grows beyond
            // previousTotal.
            private int visibleThreshold = 0;
            private int previousTotal = 0;
            private boolean loading = true;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // loading clears only when the item count rises above the last recorded total,
                // that is, after rows were added.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Example: 11 rows (10 recursos plus the footer), 5 visible from index 6, gives 11
                // - 5 = 6 <= 6, so a load starts.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                    // The host must be a MainLayoutActivity or this cast throws.
                    task = new CarregarMaisRecursos((MainLayoutActivity) getActivity());
                    // The request list carries only the last recurso shown, which doInBackground
                    // uses as the page cursor.
                    RecursosList recursos = new RecursosList();
                    recursos.setRenavam(recursosList.getRenavam());
                    recursos.setPlaca(recursosList.getPlaca());
                    Recurso recurso = adapter.get(adapter.recursosCount() - 1);
                    recursos.getRecursos().add(recurso);

                    task.execute(recursos);

                    // Blocks further loads until the count grows again; after a failed load
                    // nothing is appended, so scrolling starts no more loads.
                    loading = true;

                }
            }
        });


        return instance;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Instancia o adaptador somente na primeira vez
        if (adapter == null) {
            adapter = new RecursosListAdapter(getActivity(), this);
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
            // Item entry animations start after 300 ms; the animation adapter wraps
            // RecursosListAdapter and needs the list view it animates.
            animationAdapter.setInitialDelayMillis(300);
            animationAdapter.setAbsListView(listView);

            listView.setAdapter(animationAdapter);

            // Only the first page goes in here; later pages are appended by CarregarMaisRecursos.
            adapter.addAll(recursosList.getRecursos());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling stops onPostExecute from running, so a page is never appended once the list
        // is gone. A page that arrives while the screen is only paused is still appended.
        if (task != null)
            task.cancel(true);

    }


    public ListView getListView() {
        return listView;
    }

    public RecursosList getRecursosList() {
        return recursosList;
    }

    public RecursosListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Downloads the PDF for the tapped recurso, identified by its protocolo and the searched
     * placa. On API 23 and later, when storage write permission is denied, this tap only requests
     * the permission and does not call getPdf.
     */
    @Override
    public void onClick(Recurso recurso, ProgressBar bar, Button btn) {

        PAEProtocolo paeProtocolo = new PAEProtocolo();
        paeProtocolo.setProtocolo(recurso.getProtocolo());
        paeProtocolo.setPlaca(recursosList.getPlaca());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
            } else {
                presenter.getPdf(paeProtocolo, bar, btn, getActivity());
            }
        } else {
            presenter.getPdf(paeProtocolo, bar, btn, getActivity());
        }
    }

    /**
     * Callback from the presenter's view contract; errors are shown in an alert titled 'Erro'.
     */
    @Override
    public void showMessage(String message) {

        AlertUtil.showAlert(getActivity(), "Erro", message);

    }

    /**
     * Fetches the next page: the background thread calls RestService and stores the list, and
     * onPostExecute appends it or shows a notice.
     */
    class CarregarMaisRecursos extends AsyncTask<RecursosList, Void, Boolean> {

        String msg;
        MainLayoutActivity activity;
        List<Recurso> lista;

        CarregarMaisRecursos(MainLayoutActivity mainLayoutActivity) {
            super();

            activity = mainLayoutActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(RecursosList... params) {

            try {

                RestService service = new RestService();

                RecursosList recursos = params[0];
                PesquisaRecursoTO pesquisaRecursoTO = new PesquisaRecursoTO();
                pesquisaRecursoTO.setRenavam(recursos.getRenavam());
                pesquisaRecursoTO.setPlaca(recursos.getPlaca());
                // The single recurso sent from onScroll; its tipo and ait tell the service where
                // the next page starts.
                Recurso recurso = recursos.getRecursos().get(recursos.getRecursos().size() - 1);
                pesquisaRecursoTO.setTipo(recurso.getTipo());
                pesquisaRecursoTO.setAit(recurso.getAit());

                // If the service returns null, the call chain throws and the Exception branch
                // reports it as an internal error.
                lista = service.getRecursosList(pesquisaRecursoTO).getRecursos();

                return true;

            } catch (ServiceException se) {
                msg = se.getMessage();
            } catch (Exception e) {
                msg = "Ocorreu um erro interno";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                adapter.addAll(lista);
            } else {
                // Any failure shows this same notice for 5000 ms, whatever msg holds.
                CookieBar.build(getActivity())
                        .setMessage("Nada a mais para exibir")
                        .setDuration(5000)
                        .setCookiePosition(Gravity.BOTTOM)
                        .setBackgroundColor(R.color.dark_grey)
                        .show();
            }

            // Success leaves msg null, so the footer stays; each page uses a new task, so msg
            // never carries over from an earlier load.
            if (msg != null && msg.length() > 1) {
                listView.removeFooterView(progressBar);
            }
        }
    }


}
