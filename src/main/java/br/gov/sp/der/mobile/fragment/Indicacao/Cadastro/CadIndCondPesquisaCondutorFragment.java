/*
 * Gathers CNH data for the plate and AIT carried by the MFLI11VO argument, either as a national
 * number with date and UF or as a foreign number with name, birth data, country, issue date and
 * category. Three date pickers write a dd/MM/yyyy display text plus a yyyyMMdd string into fields
 * that actionAvancar and the worker read later. actionAvancar checks the inputs in a fixed order
 * and then starts BuscaCondutorWorker. For a national CNH the worker sends the MFLI13VO command
 * through RestService and slices the fixed-width reply into the VO. A foreign CNH is filled in
 * locally. On success both VOs go to CadIndCondBaixarFormFragment; otherwise an alert shows the
 * message.
 */
package br.gov.sp.der.mobile.fragment.Indicacao.Cadastro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.adapter.IndicacaoListAdapter;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.Country;
import br.gov.sp.der.mobile.model.CountryList;
import br.gov.sp.der.mobile.model.JsonRespMF;
import br.gov.sp.der.mobile.model.MFLI11VO;
import br.gov.sp.der.mobile.model.MFLI13VO;
import br.gov.sp.der.mobile.util.Mask;
import br.gov.sp.der.mobile.util.MyStringUtil;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CadIndCondPesquisaCondutorFragment extends BaseFragment {

    private MFLI11VO mfLi11VO;
    private MFLI13VO mFLI13VO;
    private IndicacaoListAdapter adapter;
    private RadioButton radioCnhNacional, radioCnhInternacional;
    private ProgressBar progressBar;
    private EditText txtCnh, txtDataNascimento, txtDataExpedicao, txtData, txtNome,
            txtLocalNascimento;
    private EditText txtCategoriaHabilitacao;
    private Button btnAvancar, btnVoltar;
    /**
     * Holds the last started lookup; a new worker is built on each submission because an AsyncTask
     * can execute only once.
     */
    private BuscaCondutorWorker task;
    private String placa, ait;
    private TextView viewPlaca, viewAit,ufLabel;
    private Spinner spinnerUf;
    private Spinner spinnerCodPais;
    /**
     * Mirrors the chosen radio and starts true to match the national radio checked in
     * onCreateView; the worker reads it on its background thread to pick its branch.
     */
    private boolean isCnhNacional = true;
    private View instance;
    private DatePickerDialog picker, pickerDataNascimento, pickerDataExpedicao;
    private TextInputLayout inputDataNascimento, inputLocalNascimento, inputDataExpedicao,
            inputCategoriaHabilitacao, inputCnh,inputData,inputNome;
    /**
     * Sent in the UF slot for a foreign CNH, both by actionAvancar and by the worker.
     */
    private final String CNH_INTERNACIONAL = "IN";
    /**
     * yyyyMMdd strings written only by the three date pickers. They stay empty until a date is
     * picked, which is what the validation tests for; the visible date texts are never read back.
     */
    private String dataValidadeToSend = "", dataNascToSend = "", dataExpToSend = "";
    /**
     * Set by the country spinner and null until a real country is chosen, which the foreign-CNH
     * validation rejects.
     */
    private String countryCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_cad_ind_cond_pesquisa_condutor, container, false);
        // The activity must implement BaseFragment.FragmentContainer, or this cast throws before
        // any view is returned.
        final Context context = (Context) (BaseFragment.FragmentContainer)getActivity();

        // The arguments must carry an MFLI11VO under "mFLI11VO". Its plate and AIT are shown
        // formatted, and the same object is forwarded to the next screen.
        mfLi11VO = (MFLI11VO) getArguments().getSerializable("mFLI11VO");
        placa = mfLi11VO.getResponsePlaca();
        ait = mfLi11VO.getResponseAiip();

        progressBar = this.instance.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        viewPlaca = this.instance.findViewById(R.id.txtPlaca);
        viewPlaca.setText(MyStringUtil.formatarPlaca(placa));

        viewAit = this.instance.findViewById(R.id.txtAit);
        viewAit.setText(MyStringUtil.formatarAit(ait));

        radioCnhNacional = this.instance.findViewById(R.id.radioCnhNacional);
        // Only setChecked is called here, not actionRadio, so input type, length filter and field
        // visibility stay as the layout defines them until a radio is clicked.
        radioCnhNacional.setChecked(true);
        radioCnhNacional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRadio(v.getId());
            }
        });

        radioCnhInternacional = this.instance.findViewById(R.id.radioCnhInternacional);
        radioCnhInternacional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionRadio(v.getId());
            }
        });

        txtNome = instance.findViewById(R.id.txtNome);

        inputDataNascimento = instance.findViewById(R.id.inputDataNascimento);
        txtDataNascimento = instance.findViewById(R.id.txtDataNascimento);

        inputLocalNascimento = instance.findViewById(R.id.inputLocalNascimento);

        inputDataExpedicao = instance.findViewById(R.id.inputDataExpedicao);
        txtDataExpedicao = instance.findViewById(R.id.txtDataExpedicao);

        inputCategoriaHabilitacao = instance.findViewById(R.id.inputCategoriaHabilitacao);

        inputCnh = instance.findViewById(R.id.inputCnh);

        inputData = instance.findViewById(R.id.inputData);
        inputNome = instance.findViewById(R.id.inputNome);

        txtCnh = instance.findViewById(R.id.txtCnh);
        // The 14-character pattern matches the foreign maximum; actionRadio narrows the length
        // filter to 11 for a national CNH.
        txtCnh.addTextChangedListener(Mask.insertGeneric("##############", txtCnh));

        //INICIO PICKER DATA CNH BRASILEIRA
        final Calendar cldr = Calendar.getInstance();
        // Read once while the view is built, so all three pickers open on the current day.
        final int day = cldr.get(Calendar.DAY_OF_MONTH);
        final int month = cldr.get(Calendar.MONTH);
        final int year = cldr.get(Calendar.YEAR);

        // Serves both CNH types. monthOfYear is zero-based, hence the +1: day 5 with monthOfYear 2
        // shows "05/03/" plus the year and sends the year followed by "0305".
        picker = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Panel,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                txtData.setText(  MyStringUtil.prePad(dayOfMonth + "",2,'0') + "/" +
                        MyStringUtil.prePad((monthOfYear + 1) + "",2,'0') + "/"
                        + year);
                dataValidadeToSend = String.format("%d%02d%02d",year,monthOfYear+1, dayOfMonth);
                Log.d("dataa", dataValidadeToSend);
            }
        }, year, month, day);
        //FIM PICKER DATA CNH BRASILEIRA

        //INICIO PICKER DATA NASCIMENTO
        pickerDataNascimento = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Panel,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                txtDataNascimento.setText(  MyStringUtil.prePad(dayOfMonth + "",2,'0') + "/" +
                        MyStringUtil.prePad((monthOfYear + 1) + "",2,'0') + "/"
                        + year);
                // Same display and yyyyMMdd pair as the license picker; only the foreign-CNH
                // birth-date check reads it.
                dataNascToSend = String.format("%d%02d%02d",year,monthOfYear+1, dayOfMonth);
            }
        }, year, month, day);
        //FIM PICKER DATA NASCIMENTO

        //INICIO PICKER DATA EXPEDICAO
        pickerDataExpedicao = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Panel,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                txtDataExpedicao.setText(  MyStringUtil.prePad(dayOfMonth + "",2,'0') + "/" +
                        MyStringUtil.prePad((monthOfYear + 1) + "",2,'0') + "/"
                        + year);
                // Issue date for a foreign CNH, in the same two formats.
                dataExpToSend = String.format("%d%02d%02d",year,monthOfYear+1, dayOfMonth);
            }
        }, year, month, day);
        //FIM PICKER DATA EXPEDICAO


        txtData = instance.findViewById(R.id.txtData);
        // TYPE_NULL keeps the soft keyboard away, so text only arrives from the picker. Focus
        // opens it on the first tap, and the click listener covers taps while focus stays.
        txtData.setInputType(InputType.TYPE_NULL);
        txtData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    picker.show();
                }
            }
        });

        txtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.show();
            }
        });

        txtDataNascimento.setInputType(InputType.TYPE_NULL);
        txtDataNascimento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    pickerDataNascimento.show();
                }
            }
        });

        // The enclosing TextInputLayout opens the same picker.
        inputDataNascimento.setOnClickListener(v -> {
            pickerDataNascimento.show();
        });
        // A tap on the field itself, already focused, reopens the picker too.
        txtDataNascimento.setOnClickListener(v -> {
            pickerDataNascimento.show();
        });

        txtDataExpedicao.setInputType(InputType.TYPE_NULL);
        txtDataExpedicao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    pickerDataExpedicao.show();
                }
            }
        });
        inputDataExpedicao.setOnClickListener(v -> {
            pickerDataExpedicao.show();
        });
        txtDataExpedicao.setOnClickListener(v -> {
            pickerDataExpedicao.show();
        });

        spinnerUf = instance.findViewById(R.id.spinnerUf);
        ufLabel = instance.findViewById(R.id.label_uf);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( context,
                R.array.uf_array, R.layout.spinner_item );
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        // Apply the adapter to the spinner
        spinnerUf.setAdapter( adapter );

        spinnerUf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 of uf_array counts as no choice: the label hides, and actionAvancar
                // refuses a national CNH while it is selected.
                if (position == 0) {
                    ufLabel.setVisibility(View.GONE);
                } else {
                    ufLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerCodPais = instance.findViewById(R.id.spinnerCodPais);
        // A null result from loadJSONFromAsset makes getNamesWithPrompt throw here, so
        // countries.json must be readable.
        final CountryList countryList = loadJSONFromAsset(getActivity());

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
                getNamesWithPrompt(countryList));
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCodPais.setAdapter(countryAdapter);

        spinnerCodPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt added by getNamesWithPrompt, so it sets nothing and
                // keeps any earlier code. Other positions shift by one: position 3 picks countries
                // index 2.
                if(position == 0)
                    return;
               Country country = countryList.getCountries().get(position - 1);
               countryCode = country.getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnVoltar = this.instance.findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the activity's back handling without any validation.
                getActivity().onBackPressed();
            }
        });

        btnAvancar = this.instance.findViewById(R.id.btnAvancar);
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionAvancar(v);
            }
        });

      return this.instance;
    }

    /**
     * Switches the form between CNH types and clears the typed number each time, so a value typed
     * for one type can't carry over. National gives a numeric keyboard, at most 11 characters, the
     * UF spinner shown and the foreign-only fields hidden. Foreign gives capitals, at most 14
     * characters, UF hidden and name, birth, country, issue date and category shown.
     */
    private void actionRadio(int id) {
        switch(id) {
            case R.id.radioCnhInternacional:
                spinnerUf.setVisibility(View.GONE);
                isCnhNacional = false;
                txtCnh.setText("");
                txtCnh.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                txtCnh.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});

                txtNome.setVisibility(View.VISIBLE);
                inputNome.setVisibility(View.VISIBLE);

                inputDataNascimento.setVisibility(View.VISIBLE);
                inputLocalNascimento.setVisibility(View.VISIBLE);
                spinnerCodPais.setVisibility(View.VISIBLE);
                inputDataExpedicao.setVisibility(View.VISIBLE);
                inputCategoriaHabilitacao.setVisibility(View.VISIBLE);
            break;

            case R.id.radioCnhNacional:
                spinnerUf.setVisibility(View.VISIBLE);
                isCnhNacional = true;
                txtCnh.setText("");
                txtCnh.setInputType(InputType.TYPE_CLASS_NUMBER);
                txtCnh.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

                txtNome.setVisibility(View.GONE);
                inputNome.setVisibility(View.GONE);

                inputDataNascimento.setVisibility(View.GONE);
                inputLocalNascimento.setVisibility(View.GONE);
                spinnerCodPais.setVisibility(View.GONE);
                inputDataExpedicao.setVisibility(View.GONE);
                inputCategoriaHabilitacao.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Shows the progress bar and pushes a new CadIndCondPesquisaInfracaoFragment with the same
     * MFLI11VO argument; nothing here hides the bar again.
     */
    private void actionVoltar() {
        this.progressBar.setVisibility(View.VISIBLE);

        FragmentContainer fragmentContainer = (FragmentContainer)getActivity();
        Context context = (Context)fragmentContainer;
        Bundle bundle = new Bundle();
        bundle.putSerializable("mFLI11VO",this.mfLi11VO);
        CadIndCondPesquisaInfracaoFragment nextFrag= new CadIndCondPesquisaInfracaoFragment();
        nextFrag.setArguments(bundle);
        fragmentContainer.pushFragment(nextFrag);
    }

    /**
     * Reads every field, visible or not, and then runs one else-if chain, so only the first
     * failing rule is shown. The worker starts only when none fails. The number and date rules
     * apply to both CNH types, UF only to national and the rest only to foreign.
     */
    private void actionAvancar(View view) {


        // findViewById on the same inflated layout returns the views the fields already hold.
        radioCnhNacional = instance.findViewById(R.id.radioCnhNacional);
        radioCnhInternacional = instance.findViewById(R.id.radioCnhInternacional);

        txtCnh = instance.findViewById(R.id.txtCnh);
        String numeroCnhNacional = txtCnh.getText().toString();

        txtData = instance.findViewById(R.id.txtData);
        String cnhValidadeNacional = dataValidadeToSend;

        txtNome = instance.findViewById(R.id.txtNome);
        // NFD splits accented letters into base plus mark, the regex drops the non-ASCII marks,
        // and the result is upper-cased: "ação" becomes "ACAO".
        String formattedTxt = Normalizer.normalize(txtNome.getText().toString(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase();
        Spinner spinner = instance.findViewById(R.id.spinnerUf);
        String uf;
        if (radioCnhNacional.isChecked()) {
           // The first two characters of the chosen uf_array entry become the UF.
           uf =  spinner.getSelectedItem().toString().substring(0,2);
        } else {
           uf = CNH_INTERNACIONAL;
        }
        // Used below so that position 0 blocks a national CNH.
        int selected = spinner.getSelectedItemPosition();

        txtCnh = instance.findViewById(R.id.txtCnh);

        // Same text as numeroCnhNacional. The worker reads params[0] for national and params[4]
        // for foreign.
        String numeroCnh = txtCnh.getText().toString();
        txtData = instance.findViewById(R.id.txtData);
        String cnhValidade = dataValidadeToSend;

        //data de nascimento
        txtDataNascimento = instance.findViewById(R.id.txtDataNascimento);
        String dataNascimento = dataNascToSend;

        //local de nascimento
        txtLocalNascimento = instance.findViewById(R.id.txtLocalNascimento);
        String localNascimento = txtLocalNascimento.getText().toString();

        //código do pais
        String codigoPais = null;
        if (countryCode != null) {
            codigoPais = countryCode;
        }

        //data expedição
        txtDataExpedicao = instance.findViewById(R.id.txtDataExpedicao);
        String dataExpedicao = dataExpToSend;

        //categoria de habilitação
        txtCategoriaHabilitacao = instance.findViewById(R.id.txtCategoriaHabilitacao);
        String chCat = txtCategoriaHabilitacao.getText().toString();

        if (!radioCnhNacional.isChecked() && !radioCnhInternacional.isChecked()) {
            alertMessage(getActivity(), "Aviso", "Selecione o tipo de CNH: Nacional ou Internacional!");
        } else if (numeroCnhNacional == null || numeroCnhNacional.trim().equals("")) {
            alertMessage(getActivity(), "Aviso", "Por favor, preencha o número da CNH do Condutor Indicado!");
        } else if (cnhValidadeNacional == null || cnhValidadeNacional.trim().equals("")) {
            alertMessage(getActivity(), "Aviso", "Por favor, preencha a data da CNH do Condutor Indicado!");
        }else if (numeroCnhNacional.trim().length() < 5){
            alertMessage(getActivity(), "Aviso", "CNH inválida, por favor verifique!");
        }else if (radioCnhNacional.isChecked() && numeroCnhNacional.trim().length() > 11){
            alertMessage(getActivity(), "Aviso", "CNH nacional possui apenas 11 digitos, por favor verifique!");
        }else if (selected == 0 && radioCnhNacional.isChecked()){
            alertMessage(getActivity(), "Aviso", "Por favor, selecione a UF do Condutor Indicado!");
        }else if (!radioCnhNacional.isChecked() && formattedTxt != null & formattedTxt.trim().equals("")){
            alertMessage(getActivity(), "Aviso", "Por favor, preencha o nome do Condutor Indicado!");
        }else if (!radioCnhNacional.isChecked() && dataNascimento != null & dataNascimento.trim().equals("")){
            alertMessage(getActivity(), "Aviso", "Por favor, preencha a Data de Nascimento!");
        }else if (!radioCnhNacional.isChecked() && localNascimento != null & localNascimento.trim().equals("")){
            alertMessage(getActivity(), "Aviso", "Por favor, preencha o Local de Nascimento!");
        }else if (!radioCnhNacional.isChecked() && codigoPais == null){
            alertMessage(getActivity(), "Aviso", "Por favor, preencha Código do País!");
        }else if (!radioCnhNacional.isChecked() && dataExpedicao != null & dataExpedicao.trim().equals("")){
            alertMessage(getActivity(), "Aviso", "Por favor, preencha a Data de Expedição!");
        }else if (!radioCnhNacional.isChecked() && chCat != null & chCat.trim().equals("")){
            alertMessage(getActivity(), "Aviso", "Por favor, preencha a Categoria da Habilitação!");
        } else {
            // doInBackground reads these eleven values by index, so this order must match
            // params[0] to params[10].
            this.task = new BuscaCondutorWorker();
            this.task.execute(numeroCnhNacional, cnhValidadeNacional, uf, formattedTxt, numeroCnh, cnhValidade,
                             dataNascimento,localNascimento, codigoPais, dataExpedicao, chCat);
        }
    }

    /**
     * One OK button that only closes the dialog; used for validation messages and for worker
     * failures.
     */
    private void alertMessage(Context context, String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Back and outside taps can't close this dialog; only OK or Cancelar do, and neither does more
     * than close it.
     */
    private void confirmMessage(Context context, String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg)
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
            alertDialog.show();
    }

    /**
     * Runs the lookup off the UI thread. onPreExecute locks inputs, doInBackground builds the
     * MFLI13VO and calls the service for a national CNH only, and onPostExecute unlocks and then
     * moves on or shows msg. It writes the fragment's mFLI13VO and reads isCnhNacional and the
     * date fields directly.
     */
    class BuscaCondutorWorker extends AsyncTask<String, Void, Boolean> {

        JsonRespMF json = null;
        /**
         * msg and msgTitle carry the failure text to onPostExecute. The title stays "Erro" for
         * internal failures and becomes "Aviso" only when the service reports an error.
         */
        String msg = "";
        String msgTitle = "Erro";

        public BuscaCondutorWorker() {
        }

        @Override
        protected void onPreExecute() {
            // onPostExecute re-enables exactly this set; the foreign-only fields stay editable
            // during the lookup.
            progressBar.setVisibility(View.VISIBLE);
            radioCnhNacional.setEnabled(false);
            radioCnhInternacional.setEnabled(false);
            txtCnh.setEnabled(false);
            txtData.setEnabled(false);
            spinnerUf.setEnabled(false);
            btnAvancar.setEnabled(false);
            btnVoltar.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean returnV = false;

            String responseNumeroCnhNacional = "",
                    responseAnoIngresso = "",
                    responseMesIngresso = "",
                    responseDiaIngresso = "",
                    responseUfCnhNacional = "",
                    responseNumeroCnhInternacional = "",
                    responseNome = "",
                    responseDataNascimento = "",
                    responseLocalNascimento = "",
                    responseCodigoPais = "",
                    responseDataExpedicao = "",
                    responseCnhValidade = "",
                    responseChCat = "";
            //Se for cnh nacional pega aqui
            if (isCnhNacional){
                // The number is padded to 11 characters with '0' for the command.
                responseNumeroCnhNacional =  MyStringUtil.prePad(params[0],11,'0');
                String dataValidade = params[1];
                responseUfCnhNacional = params[2];

                // dataValidade is yyyyMMdd
                responseAnoIngresso = dataValidade.substring(0, 4);
                responseMesIngresso = dataValidade.substring(4, 6);
                responseDiaIngresso = dataValidade.substring(6, 8);

            }else{//pega daqui se for cnh internacional
                // Name is padded to 30 and number to 14 with trailing spaces. The three dates come
                // straight from the shared fields, which hold the same values as params[5],
                // params[6] and params[9].
                responseNome = MyStringUtil.postPad(params[3],30,' ');
                responseNumeroCnhInternacional = MyStringUtil.postPad(params[4],14,' ');
                responseCnhValidade = dataValidadeToSend;
                responseDataNascimento = dataNascToSend;
                responseLocalNascimento = params[7];
                responseCodigoPais = params[8];
                responseDataExpedicao= dataExpToSend;
                responseChCat = params[10];
                responseUfCnhNacional = CNH_INTERNACIONAL;
            }

            // Every argument the chosen branch didn't fill stays an empty string.
            mFLI13VO = new MFLI13VO(responseNumeroCnhNacional,
                                    responseAnoIngresso,
                                    responseMesIngresso,
                                    responseDiaIngresso,
                                    responseUfCnhNacional,
                                    responseNumeroCnhInternacional,
                                    responseNome,
                                    responseDataNascimento,
                                    responseLocalNascimento,
                                    responseCodigoPais,
                                    responseDataExpedicao,
                                    responseCnhValidade,
                                    responseChCat);

            if (isCnhNacional) {
                try {
                    RestService service = new RestService();

                    // a null response ends in the generic error below
                    this.json = service.sendToMainframe( mFLI13VO.toCommand());

                    // The first two reply characters are the return code: "00" parses to 0 and
                    // takes the success path, "01" the error path. A non-numeric prefix or a reply
                    // shorter than the offsets below throws, and the Throwable catch turns that
                    // into the internal error under "Erro".
                    int ret = Integer.parseInt(this.json.getResponse().substring(0, 2));
                    if (ret <= 0) {
                        // Success replies are fixed-width and need at least 114 characters: code
                        // at 0-2, then consecutive slices up to the RG UF at 112-114, each into
                        // its own setter.
                        mFLI13VO.setResponseRet(this.json.getResponse().substring(0, 2));
                        mFLI13VO.setResponseCode(this.json.getResponse().substring(2, 6));
                        mFLI13VO.setResponseIp(this.json.getResponse().substring(6, 12));
                        mFLI13VO.setResponseUsuc(this.json.getResponse().substring(12, 22));
                        mFLI13VO.setResponseDataC(this.json.getResponse().substring(22, 30));
                        mFLI13VO.setResponseHoraC(this.json.getResponse().substring(30, 36));
                        mFLI13VO.setResponseCnh(this.json.getResponse().substring(36, 47));
                        mFLI13VO.setResponseDtCnh(this.json.getResponse().substring(47, 55));
                        mFLI13VO.setResponseUfCnh(this.json.getResponse().substring(55, 57));
                        mFLI13VO.setResponseNome(this.json.getResponse().substring(57, 87));
                        mFLI13VO.setResponseCpf(this.json.getResponse().substring(87, 101));
                        mFLI13VO.setResponseRg(this.json.getResponse().substring(101, 112));
                        mFLI13VO.setResponseUfRg(this.json.getResponse().substring(112, 114));
                        returnV = true;
                    }else{
                        // Error replies hold codes at 0-2 and 2-6 and a message at 6-79, so they
                        // need at least 79 characters. The trimmed message, passed through
                        // acentuarPalavras, becomes the alert text.
                        mFLI13VO.setErrorCod(this.json.getResponse().substring(0,2));
                        mFLI13VO.setErrorCode(this.json.getResponse().substring(2,6));
                        mFLI13VO.setErrorMens(this.json.getResponse().substring(6,79));
                        msg = MyStringUtil.acentuarPalavras(mFLI13VO.getErrorMens().trim() );
                        msgTitle = "Aviso";
                    }
                } catch (ServiceException e) {
                    e.printStackTrace();
                    msg = "Ocorreu um erro interno.";
                    returnV = false;
                } catch (Throwable t) {
                    msg = "Ocorreu um erro interno.";
                    returnV = false;
                }
            }else{
                // No service call for a foreign CNH. The VO gets fixed widths (name 30, location
                // 40, country code 3, category 10), and the branch ends with returnV true.
                mFLI13VO.setResponseNome(MyStringUtil.postPad(responseNome, 30,' '));
                mFLI13VO.setResponseCnh(responseNumeroCnhInternacional.toUpperCase());
                mFLI13VO.setResponseUfCnh(CNH_INTERNACIONAL);
                mFLI13VO.setDataNascimento(responseDataNascimento);
                mFLI13VO.setLocalNascimento(responseLocalNascimento);
                mFLI13VO.setLocalNascimento(MyStringUtil.postPad(responseLocalNascimento,40,' '));
                // params[8] is null when no country was chosen; a blank code is stored instead of
                // padding.
                if(responseCodigoPais == null) {
                    mFLI13VO.setCodigoPais("  ");
                }else{
                    mFLI13VO.setCodigoPais(MyStringUtil.postPad(responseCodigoPais,3,' '));
                }
                mFLI13VO.setDataExpedicao(responseDataExpedicao);
                mFLI13VO.setCategoriaHabilitacao(MyStringUtil.postPad(responseChCat, 10,' '));

                returnV = true;
            }

            return returnV;
        }

        @Override
        protected void onPostExecute(Boolean responseReturn)  {
            super.onPostExecute(responseReturn);
            // Re-enabling happens before the activity check, so the views are restored even when
            // the result is dropped.
            progressBar.setVisibility(View.GONE);
            radioCnhNacional.setEnabled(true);
            radioCnhInternacional.setEnabled(true);
            txtCnh.setEnabled(true);
            txtData.setEnabled(true);
            spinnerUf.setEnabled(true);
            btnAvancar.setEnabled(true);
            btnVoltar.setEnabled(true);

            // A screen left while the lookup ran has no activity any more: the result is dropped.
            if (getActivity() == null) {
                return;
            }

            FragmentContainer fragmentContainer = (FragmentContainer)getActivity();
            Context context = (Context)fragmentContainer;

            // Both VOs go forward under "mFLI11VO" and "mFLI13VO"; each run replaces the
            // fragment's previous MFLI13VO.
            if (responseReturn) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("mFLI11VO", mfLi11VO);
                bundle.putSerializable("mFLI13VO", mFLI13VO);
                CadIndCondBaixarFormFragment nextFrag = new CadIndCondBaixarFormFragment();
                nextFrag.setArguments(bundle);
                fragmentContainer.pushFragment(nextFrag);
            } else {
                // The activity check above guarantees a live context for the dialog.
                alertMessage(context, msgTitle, msg);
            }
        }
    }

    /**
     * Parses assets/countries.json with Gson into a CountryList. Any failure to open or parse is
     * printed and yields null, and finally closes the reader whether parsing worked or not.
     */
    public CountryList loadJSONFromAsset(Context context) {
        Gson gson = new Gson();
        CountryList countryList = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open("countries.json"));
            countryList = gson.fromJson(reader, CountryList.class);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return countryList;
    }

    /**
     * Puts the prompt at position 0 ahead of the names in list order, which is why the country
     * listener subtracts one. An empty list gives a spinner holding only the prompt.
     */
    private List<String> getNamesWithPrompt(CountryList countryList) {
        List<String> names = new ArrayList<>();
        names.add("Selecione um país");
        for(Country c : countryList.getCountries()) {
            names.add(c.getName());
        }
        return names;
    }
}
