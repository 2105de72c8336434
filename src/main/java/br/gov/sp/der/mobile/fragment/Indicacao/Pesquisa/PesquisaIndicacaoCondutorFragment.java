/*
 * Searches indicação de condutor records by one of three keys, chosen with radio buttons: a
 * Renavam, a CNH, or a plate together with an AIT. The search button checks the visible input,
 * hides the keyboard and starts a BuscaMultasByRenavamWorker. That worker queries RestService off
 * the main thread and, on success, pushes a result fragment through the hosting FragmentContainer
 * activity. Renavam and CNH go through getIndicacaoCondutorList, while plate plus AIT sends a
 * command to the mainframe and slices its fixed-width reply into an MFLIA2VO. The isRenavam and
 * isCnh flags and the mfLiA2VO field are written on the main thread before a search starts and
 * read later by the worker and by formatarCnh.
 */
package br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import br.gov.sp.der.mobile.MVP.Contracts.Indicacao.PesquisaIndicacaoContract;
import br.gov.sp.der.mobile.MVP.Presenter.Indicacao.PesquisaIndicacaoPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.IndicacaoCondutor;
import br.gov.sp.der.mobile.model.IndicacaoCondutorDetalhe;
import br.gov.sp.der.mobile.model.JsonRespMF;
import br.gov.sp.der.mobile.model.MFLIA2VO;
import br.gov.sp.der.mobile.model.PesquisaMultaTO;
import br.gov.sp.der.mobile.util.AlertUtil;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class PesquisaIndicacaoCondutorFragment extends BaseFragment implements PesquisaIndicacaoContract.view {


    /**
     * This fragment implements the contract's view callbacks (showError, showProgress, success)
     * and is handed to the presenter as that view.
     */
    PesquisaIndicacaoPresenter indicacaoPresenter;
    ProgressBar progressBar;
    private RadioButton radioRenavam;
    private RadioButton radioCnh;
    private RadioButton radioPlacaAit;
    EditText txtRenavam;
    EditText txtCnh;
    EditText txtPlaca;
    EditText txtAit;
    Button btnPesquisar;
    /**
     * Built in the worker's plate plus AIT branch from the typed plate and AIT, then loaded with
     * the sliced mainframe reply; formatarCnh reads it, so it holds usable reply data only after
     * that branch has parsed a successful reply.
     */
    private MFLIA2VO mfLiA2VO;
    IndicacaoListAdapter adapter;
    /**
     * Latest search worker; a new instance is created for every search because an AsyncTask can be
     * executed only once.
     */
    BuscaMultasByRenavamWorker task;

    /**
     * Situation codes from the mainframe reply that get special handling in doInBackground: 97
     * marks the indication accepted, 98 and 99 mark it as awaiting analysis, and any other code is
     * recorded as a rejection reason.
     */
    final String INDICACAO_ACEITA = "97";
    final String EM_ANALISE = "98";
    final String AGUARDANDO = "99";

    /**
     * Which key the Renavam/CNH search uses; actionRenavam and actionCnh set them before starting
     * the worker, whose doInBackground reads isRenavam to decide whether the key goes into the
     * Renavam or the CNH field of the request. The initial values also decide which inputs
     * onCreateView shows first.
     */
    private boolean isRenavam = true;
    private boolean isCnh = false;
    private boolean isPlacaAit = false;

    View instance;
    TextInputLayout inputRenavam;
    TextInputLayout inputCnh;
    TextInputLayout inputPlaca;
    TextInputLayout inputAit;

    public PesquisaIndicacaoCondutorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        instance = inflater.inflate(R.layout.fragment_pesquisa_indicacao_condutor, container, false);

        indicacaoPresenter = new PesquisaIndicacaoPresenter(this);

        progressBar = instance.findViewById(R.id.progressBar);
        // Hidden until a search starts; INVISIBLE keeps its space in the layout.
        progressBar.setVisibility(View.INVISIBLE);

        radioRenavam = instance.findViewById(R.id.radioRenavam);
        radioCnh = instance.findViewById(R.id.radioCnh);
        radioPlacaAit = instance.findViewById(R.id.radioPlacaAit);

        txtRenavam = instance.findViewById(R.id.txtRenavam);
        txtCnh = instance.findViewById(R.id.txtCnh);

        txtPlaca = instance.findViewById(R.id.txtPlaca);
        // The plate field gets a seven-position generic mask and the AIT field its own mask;
        // actionPlacaAit removes dashes from the AIT text before checking it.
        txtPlaca.addTextChangedListener(Mask.insertGeneric("#######", txtPlaca));
        txtAit = instance.findViewById(R.id.txtAit);
        txtAit.addTextChangedListener(Mask.insertAit(txtAit));

        //labels
        inputRenavam = instance.findViewById(R.id.inputRenavam);
        inputCnh = instance.findViewById(R.id.inputCnh);
        inputPlaca = instance.findViewById(R.id.inputPlaca);
        inputAit = instance.findViewById(R.id.inputAit);

        btnPesquisar = instance.findViewById(R.id.btnPesquisar);

        // First visibility follows the flags, so with the defaults only the Renavam fields appear;
        // onResume, which runs after onCreateView, recomputes visibility from the checked radio
        // and so decides what is finally shown.
        if (isRenavam){
            txtRenavam.setVisibility(View.VISIBLE);
            inputRenavam.setVisibility(View.VISIBLE);
        } else if (isCnh){
            txtCnh.setVisibility(View.VISIBLE);
            inputCnh.setVisibility(View.VISIBLE);
        } else if (isPlacaAit){
            txtPlaca.setVisibility(View.VISIBLE);
            txtAit.setVisibility(View.VISIBLE);
            inputPlaca.setVisibility(View.VISIBLE);
            inputAit.setVisibility(View.VISIBLE);
        }

        // All three radios route to actionRadio with their own view id, which leaves only the
        // matching group of inputs visible.
        radioRenavam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionRadio(view.getId());
            }
        });

        radioCnh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionRadio(view.getId());
            }
        });

        radioPlacaAit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionRadio(view.getId());
            }
        });

        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checked radio, not the flags, picks which search runs; if no radio is
                // checked the click does nothing.
                if (radioRenavam.isChecked())
                actionRenavam();
                else if (radioCnh.isChecked())
                    actionCnh();
                else if (radioPlacaAit.isChecked())
                    actionPlacaAit();

            }
        });

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment comes back to the foreground, every input is cleared, all fields
        // are hidden, and only the group matching the checked radio is shown again, so the form
        // stays in step with the radio state.
        txtRenavam.setText("");
        txtCnh.setText("");
        txtPlaca.setText("");
            txtAit.setText("");
            radioRenavam = instance.findViewById(R.id.radioRenavam);
            radioCnh = instance.findViewById(R.id.radioCnh);
            txtRenavam.setVisibility(View.GONE);
            txtCnh.setVisibility(View.GONE);
            txtPlaca.setVisibility(View.GONE);
            txtAit.setVisibility(View.GONE);
            inputRenavam.setVisibility(View.GONE);
            inputCnh.setVisibility(View.GONE);
            inputPlaca.setVisibility(View.GONE);
            inputAit.setVisibility(View.GONE);

            if (radioRenavam.isChecked()){
                txtRenavam.setVisibility(View.VISIBLE);
                inputRenavam.setVisibility(View.VISIBLE);
            } else if (radioCnh.isChecked()){
                txtCnh.setVisibility(View.VISIBLE);
                inputCnh.setVisibility(View.VISIBLE);
            } else if (radioPlacaAit.isChecked()){
                txtPlaca.setVisibility(View.VISIBLE);
                txtAit.setVisibility(View.VISIBLE);
                inputPlaca.setVisibility(View.VISIBLE);
                inputAit.setVisibility(View.VISIBLE);
            }
    }

    // desabilita campos que não foram selecionados pela digitação, somente habilita o selecionado!
    private void actionRadio(int radio){

        // Everything is hidden first so that at most one group ends up visible; an id matching no
        // case leaves every field hidden.
        txtRenavam.setVisibility(View.GONE);
        txtCnh.setVisibility(View.GONE);
        txtPlaca.setVisibility(View.GONE);
        txtAit.setVisibility(View.GONE);
        inputRenavam.setVisibility(View.GONE);
        inputCnh.setVisibility(View.GONE);
        inputPlaca.setVisibility(View.GONE);
        inputAit.setVisibility(View.GONE);
        switch (radio){
            case R.id.radioRenavam:
                txtRenavam.setVisibility(View.VISIBLE);
                inputRenavam.setVisibility(View.VISIBLE);
                break;
            case R.id.radioCnh:
                txtCnh.setVisibility(View.VISIBLE);
                inputCnh.setVisibility(View.VISIBLE);
                break;
            case R.id.radioPlacaAit:
                txtPlaca.setVisibility(View.VISIBLE);
                txtAit.setVisibility(View.VISIBLE);
                inputPlaca.setVisibility(View.VISIBLE);
                inputAit.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void actionRenavam(){

        // The flags must be set here, before execute, because the worker reads isRenavam on its
        // background thread to pick the request field.
        isRenavam = true;
        isCnh = false;

        // getText().toString() gives a non-null string here, so only an empty field triggers the
        // alert below; text made of spaces passes and is padded.
        String renavam = txtRenavam.getText().toString();

        // verifica se o renavam não está vazio
        if (renavam != null && renavam.length() < 1){
            alertMessage(getActivity(), "Aviso", "Digite o Renavam.");
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Left-pads to 11 characters, e.g. "12345" becomes "00000012345".
        renavam = prepadRenavamCnh(renavam, 11);

        // escondendo o teclado
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the Renavam field's window token before the request
        // starts.
        inputManager.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);

        task = new BuscaMultasByRenavamWorker();
        // The empty second argument sends doInBackground down the Renavam/CNH branch instead of
        // the mainframe branch.
        task.execute(renavam, "");

    }

    private void actionCnh(){

        isRenavam = false;
        isCnh = true;

        String cnh = txtCnh.getText().toString();

        if (cnh != null && cnh.length() < 1){
            alertMessage(getActivity(), "Aviso", "Digite o CNH.");
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // The CNH is padded to the same 11 characters as the Renavam before going to the same
        // worker.
        cnh = prepadRenavamCnh(cnh, 11);

        // escondendo o teclado
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);

        task = new BuscaMultasByRenavamWorker();
        task.execute(cnh, "");

    }

    private void actionPlacaAit(){

        //tratar a mask para passar sem o traço e espaços
        String placa = MyStringUtil.verificarAjustarPlacaMF(txtPlaca.getText().toString());

        String ait = MyStringUtil.verificarAjustarAitMF(txtAit.getText().toString().replace("-", ""));

        // Checks run in order: plate present, plate exactly 7 characters after trim, AIT present,
        // AIT exactly 10 characters; the first failure shows its alert and no search starts.
        if (placa != null && !placa.equalsIgnoreCase("")){
            if (placa.trim().length() != 7){
                alertMessage(getActivity(), "Aviso", "Placa inválida, por favor verifique!");
            } else if (ait == null || ait.equalsIgnoreCase("")){
                alertMessage(getActivity(), "Aviso", "Por favor, digite o Auto de Infração!");
            } else if (ait.trim().length() != 10){
                // msg de auto invalido!
                alertMessage(getActivity(), "Aviso", "Auto de Infração inválido, por favor verifique!");
            } else {

                progressBar.setVisibility(View.VISIBLE);

                // escondendo o teclado
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(txtRenavam.getWindowToken(), 0);

                task = new BuscaMultasByRenavamWorker();
                // The plate goes as the key and the AIT as the second argument; a non-blank AIT
                // sends doInBackground to the mainframe branch.
                task.execute(placa, ait);
            }
        } else {
            alertMessage(getActivity(), "Aviso", "Por favor, digite a Placa!");
        }

    }

    /**
     * Prepends zeros until the string reaches len characters. Input already len long or longer
     * comes back unchanged because restante is zero or negative; e.g. a 12-character input with
     * len 11 gives restante -1 and the loop never runs.
     */
    private String prepadRenavamCnh(String input, int len) {
        String uniformCode = input;
        int restante = len - uniformCode.length();

        for (int i = 0; i < restante; i++) {
            uniformCode = "0" + uniformCode;
        }

        return uniformCode;
    }

    @Override
    public void showError(String errorTitle, String errorMessage) {
        // Delegates to AlertUtil with the current activity as the dialog context.
        AlertUtil.showAlert(getActivity(), errorTitle, errorMessage);
    }

    @Override
    public void showProgress(boolean show) {
        // Uses INVISIBLE rather than GONE, matching the state set in onCreateView.
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void success(MFLIA2VO response) {

        // The hosting activity must implement FragmentContainer, or this cast throws
        // ClassCastException.
        FragmentContainer minhaActivity = (FragmentContainer) getActivity();

        Context parent = (Context) minhaActivity;

        Bundle args = new Bundle();
        // The whole reply object is passed as a Serializable under the key "MFLIA2VO" to the
        // protocol result fragment.
        args.putSerializable("MFLIA2VO", response);

        PesquisaIndicacaoResultadoProtocoloFragment newFragment = new PesquisaIndicacaoResultadoProtocoloFragment();
        newFragment.setArguments(args);

        minhaActivity.pushFragment(newFragment);

    }

    /**
     * Builds the displayed CNH text from the reply held in mfLiA2VO: the trimmed registro unless
     * it starts with eleven zeros, then " - " and the UF unless the UF is blank or "IN". For
     * example registro "12345678901   " with UF "SP" gives "12345678901 - SP", and a registro of
     * zeros with UF "IN" gives an empty string. It must run after the reply fields have been set.
     */
    private String formatarCnh(){


        StringBuilder sb = new StringBuilder();
        sb.append( (mfLiA2VO.getResponseRegistro().trim().startsWith("00000000000")? "" : mfLiA2VO.getResponseRegistro().trim()) );

        sb.append( (mfLiA2VO.getResponseUfRg().trim().equals("") || mfLiA2VO.getResponseUfRg().equals("IN"))? "" : " - "+mfLiA2VO.getResponseUfRg() );

        return sb.toString();
    }

    /**
     * One OK button with an empty listener; an AlertDialog closes itself when a button is clicked,
     * so OK only dismisses it.
     */
    private void alertMessage(final Context context, String titulo, String msg) {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(titulo);
        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        alertDialogBuilder.show();
    }

    private void confirmMessage(final Context context, String titulo, String msg) {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(titulo);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Classe assíncrona que pesquisa indicações de condutor
     * Se encontrar, cria um fragment com o resultado
     * Caso contrário, exibe um alerta com a mensagem!
     */
    class BuscaMultasByRenavamWorker extends AsyncTask<String, Void, Boolean> {

        /**
         * Alert text for an unsuccessful search; both branches of doInBackground fill it, and the
         * mainframe branch also uses it as the rejection description for the situation code.
         */
        String msg = "";

        private IndicacaoCondutor indicacaoCondutor;

        /**
         * Values handed to the result fragment by onPostExecute; the Renavam/CNH branch copies
         * them from the service result and the mainframe branch sets placa and ait from the reply.
         */
        private String renavam;
        private String placa;
        private String ait;
        private String cnh;
        public String nome;
        /**
         * True when the service returned a non-null result; it is the Renavam/CNH branch's return
         * value.
         */
        private boolean hasIndicacaoCondutor;

        public BuscaMultasByRenavamWorker() {}

        @Override
        protected void onPreExecute() {
            // The button and all inputs are disabled while the request runs, so the button cannot
            // start a second search; onPostExecute enables them again.
            progressBar.setVisibility(View.VISIBLE);
            btnPesquisar.setEnabled(false);

            //inputs
            txtRenavam.setEnabled(false);
            txtCnh.setEnabled(false);

            txtPlaca.setEnabled(false);
            txtAit.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            Boolean sucesso = false;
            // strings[0] is the key (Renavam, CNH or plate) and strings[1] the AIT; every caller
            // in this class passes both.
            String chave = strings[0];
            String aitInformado = strings[1];


            RestService restService = new RestService();

            // A blank AIT selects the REST list query; a non-blank AIT selects the mainframe
            // command.
            if (aitInformado.trim().equals("")) {
                try {

                    PesquisaMultaTO pesquisa = new PesquisaMultaTO();

                    // Only one of the two fields carries the key and the other is set to null;
                    // isRenavam was written by actionRenavam or actionCnh before execute.
                    if (isRenavam){
                        pesquisa.setRenavam(chave);
                        pesquisa.setCnh(null);
                    } else {
                        pesquisa.setCnh(chave);
                        pesquisa.setRenavam(null);
                    }

                    this.indicacaoCondutor = restService.getIndicacaoCondutorList(pesquisa);

                    hasIndicacaoCondutor = (this.indicacaoCondutor != null);

                    if (hasIndicacaoCondutor) {
                        this.renavam = this.indicacaoCondutor.getRenavam();
                        this.placa = this.indicacaoCondutor.getPlaca();
                        this.cnh = this.indicacaoCondutor.getCnh();

                        this.nome = this.indicacaoCondutor.getNome();
                    }


                } catch (ServiceException e) {
                    // A ServiceException is only printed, so msg stays empty and becomes the "no
                    // record" text below; any other Throwable sets the internal-error text, which
                    // the check below keeps.
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    msg = "Ocorreu um erro interno.";
                }

                // The fallback text is set whenever msg is still empty, but onPostExecute shows it
                // only when hasIndicacaoCondutor is false.
                if (msg.equals(""))
                    msg = "Nenhum registro encontrado!";

                return hasIndicacaoCondutor;

            } else {

                // acesso via placa e ait. VAI MAINFRAME
                mfLiA2VO = new MFLIA2VO(chave.toUpperCase(), aitInformado.toUpperCase());

                // mfLiA2VO, built just above from the upper-cased plate and AIT, supplies the
                // command and then receives the parsed reply, which formatarCnh reads later.
                try {
                    JsonRespMF response = restService.sendToMainframe(mfLiA2VO.toCommand());

                    // The reply is a fixed-width string whose first two characters are a numeric
                    // return code; above zero means error, so "03..." takes this branch and
                    // "00..." the success branch. A non-numeric prefix makes parseInt throw, and
                    // the Throwable catch turns that into the internal-error text.
                    if (Integer.parseInt(response.getResponse().substring(0, 2)) > 0){
                        // Save response parts on the Value Object field
                        mfLiA2VO.setErrorCod(response.getResponse().substring(0,2));
                        // Error layout: return code at 0-2, error code at 2-6, message at 7-79;
                        // the message is trimmed and passed through acentuarPalavras, and since
                        // sucesso stays false onPostExecute shows it as the alert.
                        mfLiA2VO.setErrorCode(response.getResponse().substring(2,6));
                        mfLiA2VO.setErrorMens(response.getResponse().substring(7,79));

                        msg =  MyStringUtil.acentuarPalavras(mfLiA2VO.getErrorMens().trim());

                    } else {
                        // Sucesso
                        // Save response parts on the Value Object field
                        mfLiA2VO.setResponseRet(response.getResponse().substring(0,2));
                        // The success layout cuts contiguous fields at fixed offsets up to
                        // character 176; a shorter reply makes substring throw
                        // StringIndexOutOfBoundsException, which is caught below as an internal
                        // error, so the search reports failure.
                        mfLiA2VO.setResponseCode(response.getResponse().substring(2,6));
                        mfLiA2VO.setResponseIp(response.getResponse().substring(6,12));
                        mfLiA2VO.setResponseUsuc(response.getResponse().substring(12,22));
                        mfLiA2VO.setResponseDataC(response.getResponse().substring(22,30));
                        mfLiA2VO.setResponseHoraC(response.getResponse().substring(30,36));

                        mfLiA2VO.setResponsePlaca(response.getResponse().substring(36,46));
                        mfLiA2VO.setResponseAit(response.getResponse().substring(46,56));
                        mfLiA2VO.setResponseProtocolo(response.getResponse().substring(56,70));
                        mfLiA2VO.setResponseNome(response.getResponse().substring(70,100));
                        mfLiA2VO.setResponseRegistro(response.getResponse().substring(100,114));
                        mfLiA2VO.setResponseUfRg(response.getResponse().substring(114,116));
                        mfLiA2VO.setResponseData(response.getResponse().substring(116,124));
                        mfLiA2VO.setResponseSituacao(response.getResponse().substring(124,126));
                        mfLiA2VO.setResponseCpf(response.getResponse().substring(126,137));
                        mfLiA2VO.setResponseDtInfr(response.getResponse().substring(137,145));
                        mfLiA2VO.setResponseHrInfr(response.getResponse().substring(145,151));
                        mfLiA2VO.setResponseRenavam(response.getResponse().substring(151,162));

                        mfLiA2VO.setResponseDataProtocolo(response.getResponse().substring(162,170));
                        mfLiA2VO.setResponseHoraProtocolo(response.getResponse().substring(170,176));

                        // The plate is trimmed and the reply's AIT loses all spaces before both go
                        // to the result fragment.
                        placa = mfLiA2VO.getResponsePlaca().trim();
                        ait = mfLiA2VO.getResponseAit().replace(" ", "");

                        indicacaoCondutor = new IndicacaoCondutor();

                        indicacaoCondutor.setRenavam(renavam);
                        indicacaoCondutor.setNome(mfLiA2VO.getResponseNome());
                        indicacaoCondutor.setCnh(mfLiA2VO.getResponseRegistro());

                        indicacaoCondutor.setPlaca(placa);


                        List<IndicacaoCondutorDetalhe> indicacoesCondutor = new ArrayList<>();

                        IndicacaoCondutorDetalhe indicacaoCondutorDetalhe = new IndicacaoCondutorDetalhe();


                        // A protocol starting with "0000" is stored as null, e.g. "00000000000000"
                        // becomes null.
                        indicacaoCondutorDetalhe.setProtocolo( mfLiA2VO.getResponseProtocolo().startsWith("0000") ? null : mfLiA2VO.getResponseProtocolo());
                        // Reply dates arrive as yyyyMMdd and are reordered to dd/MM/yyyy; times
                        // arrive as HHmmss and become HH:mm:ss, e.g. "143005" gives "14:30:05".
                        indicacaoCondutorDetalhe.setDataProtocolo(String.format("%s/%s/%s", mfLiA2VO.getResponseDataProtocolo().substring(6, 8), mfLiA2VO.getResponseDataProtocolo().substring(4, 6), mfLiA2VO.getResponseDataProtocolo().substring(0, 4)));
                        indicacaoCondutorDetalhe.setHoraProtocolo(String.format("%s:%s:%s", mfLiA2VO.getResponseHoraProtocolo().substring(0, 2), mfLiA2VO.getResponseHoraProtocolo().substring(2, 4), mfLiA2VO.getResponseHoraProtocolo().substring(4, 6)));

                        indicacaoCondutorDetalhe.setPlaca(placa);
                        // The detail gets the AIT exactly as passed to execute, not the
                        // upper-cased copy sent in the command nor the reply's AIT.
                        indicacaoCondutorDetalhe.setAit(aitInformado);
                        // formatarCnh reads the registro and UF that were set on mfLiA2VO just
                        // above.
                        indicacaoCondutorDetalhe.setCnh(formatarCnh());
                        indicacaoCondutorDetalhe.setNomeCondutor(mfLiA2VO.getResponseNome());
                        indicacaoCondutorDetalhe.setRenavam(renavam);

                        indicacaoCondutorDetalhe.setSituacao(mfLiA2VO.getResponseSituacao());

                        indicacaoCondutorDetalhe.setDataInfracao(String.format("%s/%s/%s", mfLiA2VO.getResponseDtInfr().substring(6, 8), mfLiA2VO.getResponseDtInfr().substring(4, 6), mfLiA2VO.getResponseDtInfr().substring(0, 4)));
                        indicacaoCondutorDetalhe.setHoraInfracao(String.format("%s:%s:%s", mfLiA2VO.getResponseHrInfr().substring(0, 2), mfLiA2VO.getResponseHrInfr().substring(2, 4), mfLiA2VO.getResponseHrInfr().substring(4, 6)));

                        String situacao = mfLiA2VO.getResponseSituacao();

                        // Maps the two-character situation code to a message; a code with no case
                        // leaves msg unchanged, which on this path is still empty.
                        switch (situacao) {
                            case "01":
                                msg = "Falta CNH/Incompleta / Ilegível";
                                break;
                            case "02":
                                msg = "Falta Assinatura do Condutor";
                                break;
                            case "03":
                                msg = "Faltam Informações do Condutor";
                                break;
                            case "04":
                                msg = "Fora do Prazo (Data Vencida)";
                                break;
                            case "05":
                                msg = "PGU já Atribuído (Indicação já Cadastrada)";
                                break;
                            case "06":
                                msg = "CNH não Cadastrada / Inválida /não Confere/Vencida";
                                break;
                            case "07":
                                msg = "Infração de Responsabilidade do Proprietário";
                                break;
                            case "08":
                                msg = "Assinatura do Condutor Divergente";
                                break;
                            case "09":
                                msg = "Multa NIC já emitida";
                                break;
                            case "10":
                                msg = "Falta de Assinatura do Proprietário / Divergente ou Ilegível";
                                break;
                            case "11":
                                msg = "Outros Órgãos (Fora do Prazo)";
                                break;
                            case "12":
                                msg = "Falta Contrato / Procuração / Comprovante Proprietário";
                                break;
                            case "13":
                                msg = "Enquadramento - 5010";
                                break;
                            case "14":
                                msg = "Condutor Identificado no Ato da Infração";
                                break;
                            case "15":
                                msg = "Baixa/ Defesa/ Recurso Deferido";
                                break;
                            case "16":
                                msg = "Placa e/ou Ait Inválidos";
                                break;
                            case "17":
                                msg = "Não existem imagens anexadas";
                                break;
                            case "96":
                                msg = "Não existem imagens anexadas";
                                break;
                            case INDICACAO_ACEITA:
                                msg = "Indicação de Condutor aceita";
                                break;
                            case EM_ANALISE:
                                msg = "Solicitação pendente de análise";
                                break;
                            case AGUARDANDO:
                                msg = "Aguardando análise";
                                break;
                        }


                        // Code 97 gets no reason; 98 and 99 keep the code as the reason with a
                        // try-again-next-business-day text; any other code, including one the
                        // switch does not map, is recorded as a rejection with msg as its
                        // description.
                        if (situacao.equals(INDICACAO_ACEITA)) {
                            indicacaoCondutorDetalhe.setSituacaoDescricao("INDICAÇÃO ACEITA");
                        } else if (situacao.equals(EM_ANALISE) || situacao.equals(AGUARDANDO)) {
                            indicacaoCondutorDetalhe.setMotivoRejeicao(situacao);
                            indicacaoCondutorDetalhe.setSituacaoDescricao("AGUARDANDO ANÁLISE");
                            indicacaoCondutorDetalhe.setMotivoRejeicaoDescricao("Tente novamente no próximo dia útil!");
                        } else {
                            indicacaoCondutorDetalhe.setMotivoRejeicao(situacao);
                            indicacaoCondutorDetalhe.setSituacaoDescricao("INDICAÇÃO REJEITADA");
                            indicacaoCondutorDetalhe.setMotivoRejeicaoDescricao(msg);
                        }

                        indicacoesCondutor.add(indicacaoCondutorDetalhe);

                        this.indicacaoCondutor.setIndicacoesCondutor(indicacoesCondutor);

                        // Only this path can return true; error replies and exceptions leave
                        // sucesso false.
                        sucesso = (response != null);

                    }

                } catch (ServiceException e) {
                    e.printStackTrace();
                    msg = "Ocorreu um erro interno.";
                } catch (Throwable throwable) {
                    msg = "Ocorreu um erro interno.";
                }

                return sucesso;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The button and inputs are restored before the activity check, so the form is usable
            // again even when the result is dropped below.
            progressBar.setVisibility(View.GONE);
            btnPesquisar.setEnabled(true);

            //inputs
            txtRenavam.setEnabled(true);
            txtCnh.setEnabled(true);

            txtPlaca.setEnabled(true);
            txtAit.setEnabled(true);

            // A screen left while the search ran has no activity any more: the result is dropped.
            if (getActivity() == null) {
                return;
            }

            FragmentContainer minhaActivity = (FragmentContainer) getActivity();

            Context parent = (Context) minhaActivity;

            // On success the result fragment gets the five string keys plus the IndicacaoCondutor
            // under "indicacoesCondutor"; otherwise the msg set by doInBackground is shown as an
            // alert.
            if (success) {

                // create bundle with the search results for the new fragment
                Bundle bundle = new Bundle();
                bundle.putString("renavam", renavam);
                bundle.putString("placa", placa);
                bundle.putString("ait", ait);
                bundle.putString("cnh", cnh);
                bundle.putString("nome", nome);

                bundle.putSerializable("indicacoesCondutor", indicacaoCondutor);

                // create new fragment
                PesquisaIndicacaoCondutorResultadoFragment fragment = new PesquisaIndicacaoCondutorResultadoFragment();
                fragment.setArguments(bundle);

                minhaActivity.pushFragment(fragment);

            } else { // sem resultado ou erro

                alertMessage(getActivity(), "Aviso", msg);

            }

        }

        /**
         * Accessors for nome, which the Renavam/CNH branch copies from the service result and
         * onPostExecute passes to the result fragment.
         */
        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }
    }

}
