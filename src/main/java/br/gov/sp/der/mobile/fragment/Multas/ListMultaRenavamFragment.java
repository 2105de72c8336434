/*
 * Lists the fines of one vehicle from the MultasList passed in the arguments, and pages in more as
 * the user scrolls to the end of the list. onResume fills the MultasListAdapter from the
 * arguments. The scroll listener then starts a CarregarMaisMultas task that sends the last shown
 * fine as the search key, and the task's onPostExecute appends the returned fines to the same
 * adapter. Tapping a row runs DetalharMulta, which fetches that fine's detail off the main thread
 * and then either pushes a MultaDetalheFragment or shows an alert with the error message. onPause
 * and onDestroyView cancel whichever task is still pending.
 */
package br.gov.sp.der.mobile.fragment.Multas;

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

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.activity.MainLayoutActivity;
import br.gov.sp.der.mobile.adapter.MultasListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.Multa;
import br.gov.sp.der.mobile.model.MultaDetalhe;
import br.gov.sp.der.mobile.model.MultasList;
import br.gov.sp.der.mobile.model.PesquisaMultaDetalheTO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.util.AlertUtil;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

import org.aviran.cookiebar2.CookieBar;

public class ListMultaRenavamFragment extends BaseFragment {
    private TextView renavamTxt;
    private TextView placaTxt;
    private String renavam;
    private String placa;
    private ListView multasListView;
    private MultasListAdapter adapter;
    private RelativeLayout layoutTop;
    /**
     * Comes from the arguments. Its plate and renavam go into every page request, and its fines
     * are what onResume shows again.
     */
    private MultasList multasList;
    ProgressBar progressBar;
    View instance;
    /**
     * Latest page request, kept so that onPause can cancel it.
     */
    CarregarMaisMultas task;
    DetalharMulta detalharMulta;
    // The scroll listener's paging state. onResume resets it with the rows it counts.
    private int previousTotal = 0;
    /**
     * True from the moment a page is requested until onScroll sees the row count grow past
     * previousTotal. While it is true, no new request is started.
     */
    private boolean loading = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_list_multa_renavam, container, false);
        Bundle bundle = getArguments();
        // The caller must put a serializable "multasList" in the arguments, because getPlaca on a
        // missing one throws.
        renavam = bundle.getString("renavam");
        multasList = (MultasList) bundle.getSerializable("multasList");
        placa = multasList.getPlaca();

        renavamTxt = instance.findViewById(R.id.txtRenavam);
        renavamTxt.setText(renavam);
        placaTxt = instance.findViewById(R.id.txtPlaca);
        placaTxt.setText(multasList.getPlaca());
        multasListView = instance.findViewById(R.id.listMultas);
        multasListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the list's rows being Multa objects, since the adapter is
                // filled only from multasList.getMultas() and the task's result lists.
                Multa multaClick = (Multa) parent.getItemAtPosition(position);
                // Only the latest detail request is kept, so onDestroyView can cancel it.
                detalharMulta = new DetalharMulta((MainLayoutActivity)getActivity());
                detalharMulta.execute(multaClick);
            }
        });
        multasListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // With a threshold of 0, a page is requested only once the last row is visible.
            // Example: with 20 rows, 8 visible and the first visible row at 12, 20-8=12 <= 12+0,
            // so it fires.
            private int visibleThreshold = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // While a request is out, a higher row count means the page arrived, so the new
                // count becomes the baseline and paging is allowed again. Example: after onResume,
                // 20 rows against previousTotal 0 set loading false and previousTotal 20. With an
                // empty list, loading stays true and no page is ever requested.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                } else if(visibleItemCount == totalItemCount){
                    CookieBar.build(getActivity())
                            .setMessage("Nada a mais para exibir")
                            .setDuration(5000)
                            .setCookiePosition(CookieBar.BOTTOM)
                            .setBackgroundColor(R.color.dark_grey)
                            .show();
                }

                // near the end of the list: request the next page after the last loaded fine
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                    // Only the adapter's last row is sent, and doInBackground reads the key from
                    // that single fine. multasCount()-1 is valid here because loading only turns
                    // false once more than zero rows have been counted.
                    task = new CarregarMaisMultas((MainLayoutActivity) getActivity());
                    MultasList multasTO = new MultasList();
                    multasTO.setRenavam(multasList.getRenavam());
                    multasTO.setPlaca(multasList.getPlaca());
                    multasTO.getMultas().add(adapter.get(adapter.multasCount()-1));

                    task.execute(multasTO);
                    // Set at once so that the scroll callbacks that follow don't start a second
                    // request before this one's rows arrive.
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
        // The adapter outlives the view. It is kept across onResume calls and wrapped in a new
        // animation adapter each time.
        if (adapter == null){
            adapter = new MultasListAdapter(getActivity());
        }
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setInitialDelayMillis(300);
        animationAdapter.setAbsListView(multasListView);
        multasListView.setAdapter(animationAdapter);
        // On every resume the rows are reset to the fines from the arguments. Pages loaded by
        // scrolling are dropped, and the paging state starts over with them.
        if (!adapter.isEmpty()){
            adapter.clear();
        }
        adapter.addAll(multasList.getMultas());
        previousTotal = 0;
        loading = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask never reaches onPostExecute, so a pending page can't be added once
        // the fragment is paused. onResume then pages again from the first page.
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

    public ListView getMultasListView() {
        return multasListView;
    }

    public MultasList getMultasList() {
        return multasList;
    }

    public MultasListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Fetches one fine's detail on a worker thread. doInBackground fills multaDetalhe or msg and
     * returns whether it worked, and onPostExecute acts on that flag on the UI thread.
     */
    class DetalharMulta extends AsyncTask<Multa, Void, Boolean> {
        MultaDetalhe multaDetalhe;
        String msg;
        MainLayoutActivity activity;
        DetalharMulta(MainLayoutActivity activity){
            this.activity = activity;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Multa... params) {
            try{
                RestService restService = new RestService();
                Multa multa = params[0];
                PesquisaMultaDetalheTO pesquisaMultaDetalheTO = new PesquisaMultaDetalheTO();
                // The detail is looked up by the fine's ait and base, plus the plate read from the
                // fragment's placa field.
                pesquisaMultaDetalheTO.setAit(multa.getAit());
                pesquisaMultaDetalheTO.setBase(multa.getBase());
                pesquisaMultaDetalheTO.setPlaca(placa);
                multaDetalhe = restService.getMultaDetalhe(pesquisaMultaDetalheTO);
            }catch (ServiceException se){
                msg = se.getMessage();
                return false;
            }catch (Exception e){
                msg = "Ocorreu um erro interno";
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The hosting activity must implement FragmentContainer, which is what puts the detail
            // screen on top.
            FragmentContainer container = (FragmentContainer) getActivity();
            if (aBoolean){
                Bundle bundle = new Bundle();
                bundle.putSerializable("multaDetalhe", multaDetalhe);
                MultaDetalheFragment detalheFragment = new MultaDetalheFragment();
                detalheFragment.setArguments(bundle);
                container.pushFragment(detalheFragment);
            }else{
                AlertUtil.showAlert(getActivity(),"Aviso", msg);
            }
        }
    }

    /**
     * Fetches more fines keyed by a single fine, and appends them to the fragment's shared adapter
     * on the UI thread.
     */
    class CarregarMaisMultas extends AsyncTask<MultasList, Void, Boolean> {
        List<Multa> lista;
        String msg;
        MainLayoutActivity activity;
        CarregarMaisMultas(MainLayoutActivity activity){
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(MultasList... params){
            try{
                RestService restService = new RestService();
                MultasList multasTO = params[0];

                PesquisaMultaTO pesquisa = new PesquisaMultaTO();
                pesquisa.setRenavam(multasTO.getRenavam());
                pesquisa.setPlaca(multasTO.getPlaca());
                // Only the last fine in the list is read, and the scroll listener puts exactly one
                // in.
                Multa multa = multasTO.getMultas().get(multasTO.getMultas().size()-1);
                pesquisa.setBase(multa.getBase());
                pesquisa.setAit(multa.getAit());
                // The fine's base, ait and infraction date together form the paging key.
                pesquisa.setDataInfracao(multa.getDataInfracao());
                lista = restService.getMultasList(pesquisa).getMultas();
            }catch (ServiceException e){
                msg = e.getMessage();
                return false;
            }catch (Exception e){
                msg = "Ocorreu um erro interno";
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The new fines are appended after the rows already shown. The higher row count then
            // clears loading in onScroll, which allows the next page.
            if(aBoolean){
                adapter.addAll(lista);
            }else{
                CookieBar.build(getActivity())
                        .setMessage("Nada a mais para exibir")
                        .setDuration(5000)
                        .setCookiePosition(CookieBar.BOTTOM)
                        .setBackgroundColor(R.color.dark_grey)
                        .show();
            }
            if (msg != null && msg.length() > 1){
                multasListView.removeFooterView(progressBar);
            }
        }
    }
}
