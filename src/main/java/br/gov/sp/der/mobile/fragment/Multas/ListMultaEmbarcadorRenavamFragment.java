/*
 * Lists the fines found for a vehicle identified by RENAVAM and plate, and fetches further pages
 * when the list is scrolled to its end. onCreateView fills the header, keeps the first page from
 * the arguments and installs the click and scroll listeners. onResume refills the adapter from
 * that first page and resets the paging state. Reaching the last row starts
 * CarregarMaisMultasEmbarcador with the RENAVAM, the plate and the last loaded row, and the
 * returned rows are appended on the UI thread. Tapping a row starts DetalharMulta, which looks up
 * that fine and pushes a MultaDetalheFragment onto the host activity.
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
import br.gov.sp.der.mobile.adapter.MultasEmbarcadorRenavamListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MultaDetalhe;
import br.gov.sp.der.mobile.model.MultaEmbarcadorRenavam;
import br.gov.sp.der.mobile.model.MultasEmbarcadorRenavamList;
import br.gov.sp.der.mobile.model.PesquisaMultaDetalheTO;
import br.gov.sp.der.mobile.model.PesquisaMultaEmbarcadorRenavamTO;
import br.gov.sp.der.mobile.util.AlertUtil;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.List;

import org.aviran.cookiebar2.CookieBar;

public class ListMultaEmbarcadorRenavamFragment extends BaseFragment {

    View instance;
    private ListView multasEmbarcadorListView;
    ProgressBar progressBar;
    private TextView renavamTxt;
    private TextView placaTxt;
    private MultasEmbarcadorRenavamListAdapter adapter;
    private RelativeLayout layoutTop;

    private String renavam;
    private String placa;
    /**
     * First page from the arguments. It supplies the plate for the header and for detail lookups,
     * the RENAVAM and plate for every page request, and the rows that onResume loads.
     */
    private MultasEmbarcadorRenavamList multasEmbarcadorRenavamList;
    /**
     * Most recent page request, cancelled in onPause. Each request needs a fresh task, because an
     * AsyncTask instance can run only once.
     */
    CarregarMaisMultasEmbarcador task;
    DetalharMulta detalharMulta;
    // The scroll listener's paging state. onResume resets it with the rows it counts.
    private int previousTotal = 0;
    /**
     * Starts true so the first onScroll only records the initial row count. While true, the
     * listener makes no request; it is cleared only when the count grows past previousTotal.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_list_multa_embarcador, container,
                false);
        // Two arguments are needed: the RENAVAM string under "renavam" and the serialized list
        // under "multasEmbarcadorList". A missing list makes the lines below throw a
        // NullPointerException.
        Bundle bundle = getArguments();

        // The header's RENAVAM comes from this separate argument, while page requests use the
        // RENAVAM stored in the list.
        this.renavam = bundle.getString("renavam");

        this.multasEmbarcadorRenavamList = (MultasEmbarcadorRenavamList) bundle.getSerializable("multasEmbarcadorList");

        this.placa = this.multasEmbarcadorRenavamList.getPlaca();

        this.renavamTxt = instance.findViewById(R.id.txtRenavam);
        this.renavamTxt.setText(renavam);

        this.placaTxt = instance.findViewById(R.id.txtPlaca);
        this.placaTxt.setText(placa);

        multasEmbarcadorListView = (ListView) instance
                .findViewById(R.id.listMultas);

        multasEmbarcadorListView
                .setOnItemClickListener(new ListView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped row supplies the AIT and base. The plate sent with them comes
                        // from the fragment's list, not from the row.
                        MultaEmbarcadorRenavam multa = (MultaEmbarcadorRenavam) parent
                                .getItemAtPosition(position);

                        // The host activity must be a MainLayoutActivity. Each tap starts its own
                        // detail request; only the latest is kept, so onDestroyView can cancel it.
                        detalharMulta = new DetalharMulta((MainLayoutActivity) getActivity());
                        detalharMulta.execute(multa);
                    }
                });

        multasEmbarcadorListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    // With zero, the next page is requested only once the last row is visible. A
                    // larger value would start the request that many rows before the end.
                    private int visibleThreshold = 0;

                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                    }

                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        // Growth means a page was appended or onResume refilled the adapter, so
                        // the new count becomes the baseline and paging is armed again. A failed
                        // or empty page leaves the count unchanged, so loading stays true and no
                        // further request is made until onResume. An empty list keeps the count at
                        // 0, never above previousTotal, so it is never paged.
                        if (loading && totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                        // End of the list reached: request the next page after the last loaded AIT
                        if (!loading
                                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                            // Example: 15 rows, 6 visible and first visible 9 gives 15 - 6 = 9 <=
                            // 9 + 0, so a page is requested. If every row fits on screen, first 0
                            // and visible equal to the total give 0 <= 0, so it fires without
                            // scrolling.
                            task = new CarregarMaisMultasEmbarcador(((MainLayoutActivity) getActivity()));
                            // The request holds the list's RENAVAM and plate plus one row, the
                            // adapter's last. doInBackground uses that row's AIT as the point to
                            // continue from.
                            MultasEmbarcadorRenavamList multasEmbarcador = new MultasEmbarcadorRenavamList();
                            multasEmbarcador.setRenavam(multasEmbarcadorRenavamList.getRenavam());
                            multasEmbarcador.setPlaca(multasEmbarcadorRenavamList.getPlaca());
                            multasEmbarcador.getMultasEmbarcador().add(
                                        adapter.get(adapter.multasEmbarcadorCount() - 1)
                                        );
                            task.execute(multasEmbarcador);
                            // Set at once because onScroll keeps firing during a scroll. Otherwise
                            // the same page would be requested again while the first reply is
                            // pending.
                            loading = true;
                        }
                    }
                });

        this.layoutTop = (RelativeLayout) instance
                .findViewById(R.id.relativeLayout);


        // The indeterminate bar is built in code with the pb drawable. The page task removes it as
        // a list footer after a failure message.
        this.progressBar = new ProgressBar(this.getActivity());
        this.progressBar.setIndeterminate(true);
        this.progressBar.setIndeterminateDrawable(getResources()
                .getDrawable(R.drawable.pb));
        this.progressBar.setVisibility(View.VISIBLE);

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is created on the first resume and then kept across resumes and view
        // re-creations. Only its rows are replaced below.
        if (adapter == null) {
            adapter = new MultasEmbarcadorRenavamListAdapter(getActivity());
        }

        // Every resume wraps the adapter in a new animation adapter. setAbsListView binds it to
        // the list it animates, with rows swinging in from the bottom after a 300 ms initial
        // delay.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(
                adapter);
        animationAdapter.setInitialDelayMillis(300);
        animationAdapter.setAbsListView(multasEmbarcadorListView);
        multasEmbarcadorListView.setAdapter(animationAdapter);

        // Rows are rebuilt from the argument list on each resume, so rows appended by scrolling
        // are not kept across a pause, and the paging state starts over with them.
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

        // cancel(true) may interrupt the request. A cancelled task does not run onPostExecute, so
        // no rows or message arrive after the pause. onResume then pages again from the first page.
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

    public ListView getMultasEmbarcadorListView() {
        return multasEmbarcadorListView;
    }

    public MultasEmbarcadorRenavamList getMultasEmbarcadorRenavamList() {
        return multasEmbarcadorRenavamList;
    }

    public MultasEmbarcadorRenavamListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Fetches the page after a given row for this RENAVAM and plate, then appends it. A new
     * instance is used for each request.
     */
    class CarregarMaisMultasEmbarcador extends AsyncTask<MultasEmbarcadorRenavamList, Void, Boolean> {

        MainLayoutActivity activity;
        List<MultaEmbarcadorRenavam> lista;
        String msg;

        CarregarMaisMultasEmbarcador(MainLayoutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(MultasEmbarcadorRenavamList... params) {
            try {
                RestService service = new RestService();

                MultasEmbarcadorRenavamList multasEmbarcadorRenavamList = params[0];

                PesquisaMultaEmbarcadorRenavamTO pesquisaMultaEmbarcadorRenavamTO = new PesquisaMultaEmbarcadorRenavamTO();

                pesquisaMultaEmbarcadorRenavamTO.setRenavam(multasEmbarcadorRenavamList.getRenavam());
                pesquisaMultaEmbarcadorRenavamTO.setPlaca(multasEmbarcadorRenavamList.getPlaca());
                // The cursor is the AIT of the request list's last row, at index size - 1. That
                // index is 0 for the single-row list the scroll listener sends.
                pesquisaMultaEmbarcadorRenavamTO.setAit(multasEmbarcadorRenavamList.getMultasEmbarcador().get(multasEmbarcadorRenavamList.getMultasEmbarcador().size() - 1).getAit());

                // Runs off the UI thread. The page is stored in lista so that only onPostExecute
                // changes the adapter.
                MultasEmbarcadorRenavamList list = service.getMultasEmbarcadorPorRenavamList(pesquisaMultaEmbarcadorRenavamTO);
                this.lista = list.getMultasEmbarcador();
                return true;
            } catch (ServiceException e) {
                // A ServiceException keeps its message. Anything else, such as an empty request
                // list or a missing reply, gets the generic text. Either way the task returns
                // false.
                this.msg = e.getMessage();
            } catch (Exception e) {
                this.msg = "Ocorreu um erro interno";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Appending grows the row count, which lets onScroll clear loading and allow the next
            // page. An empty page adds no rows, so paging ends.
            if (result) {
                adapter.addAll(this.lista);

            } else {
                // Any failure, whatever its cause, shows this fixed notice at the bottom for 5000
                // ms.
                CookieBar.build(getActivity())
                        .setMessage("Nada a mais para exibir")
                        .setDuration(5000)
                                .setCookiePosition(CookieBar.BOTTOM)
                                .setBackgroundColor(R.color.dark_grey).show();
            }

            // msg is assigned only in the catch blocks, so this runs only after a failure whose
            // message is longer than one character.
            if (this.msg != null && this.msg.length() > 1) {
                multasEmbarcadorListView.removeFooterView(progressBar);
            }
        }
    }

    /**
     * Looks up one fine and opens its detail screen. A new instance is used for each tap.
     */
    class DetalharMulta extends AsyncTask<MultaEmbarcadorRenavam, Void, Boolean> {

        MainLayoutActivity activity;
        MultaDetalhe multaDetalhe;
        String msg;

        DetalharMulta(MainLayoutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(MultaEmbarcadorRenavam... params) {
            try {
                RestService service = new RestService();

                MultaEmbarcadorRenavam multaEmbarcadorRenavam = params[0];
                // The lookup sends the row's AIT and base with the fragment's plate, so every row
                // of this list uses the same plate. The result is kept in multaDetalhe for
                // onPostExecute.
                PesquisaMultaDetalheTO pesquisaMultaDetalheTO = new PesquisaMultaDetalheTO();
                pesquisaMultaDetalheTO.setAit(multaEmbarcadorRenavam.getAit());
                pesquisaMultaDetalheTO.setBase(multaEmbarcadorRenavam.getBase());
                pesquisaMultaDetalheTO.setPlaca(placa);
                multaDetalhe = service.getMultaDetalhe(pesquisaMultaDetalheTO);
                return true;
            } catch (ServiceException e) {
                this.msg = e.getMessage();
            } catch (Exception e) {
                this.msg = "Ocorreu um erro interno";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The host activity must also implement FragmentContainer, which receives the detail
            // screen.
            FragmentContainer fc = (FragmentContainer) getActivity();
            if (result) {

                Bundle bundle = new Bundle();
                // The detail reaches the new fragment through its arguments, under "multaDetalhe".
                bundle.putSerializable("multaDetalhe", multaDetalhe);

                MultaDetalheFragment multaDetalheFragment = new MultaDetalheFragment();
                multaDetalheFragment.setArguments(bundle);
                fc.pushFragment(multaDetalheFragment);

            } else {
                // On failure, an alert titled "Aviso" shows either the service message or the
                // generic text stored by doInBackground.
                AlertUtil.showAlert(getActivity(), "Aviso", this.msg);
            }
        }
    }
}
