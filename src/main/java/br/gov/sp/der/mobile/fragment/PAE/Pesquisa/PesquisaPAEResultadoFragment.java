/*
 * Shows the outcome of a PAE search. onCreateView reads the WP06VO passed in the arguments under
 * the key "WP06VO" and builds the presenter. initView binds the widgets and wires the second-copy
 * button. showResult fills them from that object, so initView has to run first. The button may
 * trigger a storage-permission request, and onRequestPermissionsResult then continues the
 * download. end(), or a denied permission, re-enables the button.
 */
package br.gov.sp.der.mobile.fragment.PAE.Pesquisa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.PAE.PesquisaPAEResultadoContract;
import br.gov.sp.der.mobile.MVP.Presenter.PAE.PesquisaPAEResultadoPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WP06VO;
import br.gov.sp.der.mobile.util.AlertUtil;

/***
 * Tela responsável por exibir o resultado de uma pesquisa PAE
 ***/
public class PesquisaPAEResultadoFragment extends BaseFragment implements PesquisaPAEResultadoContract.view {

    ///Privates
    private static final int MEMORY_PERMISSION = 200;
    private int YELLOW = 0xffB5B333;
    private int RED = 0xffB50000;
    private int GREEN = 0xff4D852E;
    private int DEFAULT = Color.BLACK;

    PesquisaPAEResultadoPresenter presenter;

    View instance;
    ProgressBar progressBar;
    WP06VO wp06VO;
    TextView txtPlaca;
    TextView txtAit;
    TextView txtResultado;
    TextView txtProtocololabel;
    TextView txtProtocolo;
    TextView txtDataProtocolo;
    TextView txtDataProtocololabel;
    TextView txtHoraProtocolo;
    TextView txtHoraProtocoloLabel;
    Button btn2Via;

    /**
     * Metodo utilizado para recuperar as informações da página anterior e declarar o presenter
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in instance because initView looks up every widget through it.
        instance = inflater.inflate(R.layout.fragment_pesquisa_pae_resultado, container, false);

        //Recuperando os valores informados
        wp06VO = (WP06VO) getArguments().getSerializable("WP06VO");

        //Declarando o Presenter
        presenter = new PesquisaPAEResultadoPresenter(this);

        // wp06VO and presenter are set before this returns, so both are ready when the contract
        // callbacks arrive.
        return instance;
    }

    @Override
    public void initView() {

        txtPlaca = instance.findViewById(R.id.txtPlaca);
        txtAit = instance.findViewById(R.id.txtAit);
        txtResultado = instance.findViewById(R.id.txtResultado);
        txtProtocolo = instance.findViewById(R.id.txtProtocolo);
        txtProtocololabel = instance.findViewById(R.id.txtProtocoloLabel);
        txtDataProtocolo = instance.findViewById(R.id.txtDataProtocolo);
        txtDataProtocololabel = instance.findViewById(R.id.txtDataProtocoloLabel);
        txtHoraProtocolo = instance.findViewById(R.id.txtHoraProtocolo);
        txtHoraProtocoloLabel = instance.findViewById(R.id.txtHoraProtocoloLabel);
        progressBar = instance.findViewById(R.id.progressBar);

        btn2Via = instance.findViewById(R.id.btn2Via);
        btn2Via.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled so repeated taps cannot start parallel downloads. It is enabled again
                // by end() or by the denial branch of onRequestPermissionsResult.
                btn2Via.setEnabled(false);

                // Runtime permissions exist only from API 23 (M). On older versions the
                // install-time grant is enough, so the PDF is requested directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {
                        // The answer arrives asynchronously in onRequestPermissionsResult under
                        // MEMORY_PERMISSION, which calls getPdf only if access is granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
                    } else {
                        presenter.getPdf(wp06VO, getActivity());
                    }
                } else {
                    presenter.getPdf(wp06VO, getActivity());
                }

            }
        });
    }

    /**
     * Metodo para exibir o resultado de uma pesquisa PAE
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showResult() {

        // trim drops padding spaces around the plate value.
        txtPlaca.setText(wp06VO.getPlaca().trim());

        // Spaces are removed, then a hyphen goes before the last character: "1A 2345678" becomes
        // "1A2345678", then "1A234567-8". The AIT must not be empty, or the insert position
        // becomes -1.
        String ait = wp06VO.getAit().replace(" ", "");
        ait = new StringBuilder(ait).insert(ait.length() - 1, "-").toString();
        txtAit.setText(ait);

        /***
         * Tratando para saber qual a cor do resultado
         * D < Verde (Acolhido)
         * X < Azul (Aguardando Resultado)
         * Demais < Vermelha (Não Acolhido)
         */
        if (wp06VO.getResult().equalsIgnoreCase("D")) {
            // The code is compared ignoring case, so "d" also counts. Any value other than D or X
            // falls to the red branch.
            txtResultado.setText("Acolhido");
            txtResultado.setTextColor(Color.parseColor("#066a00"));
        } else if (wp06VO.getResult().equalsIgnoreCase("X")) {
            txtResultado.setText("Aguardando Resultado");
            txtResultado.setTextColor(Color.parseColor("#0000ff"));
        } else {
            txtResultado.setText("Não Acolhido");
            txtResultado.setTextColor(Color.parseColor("#cc000c"));
        }

        /**
         * Trata protocolo
         */
        if (!wp06VO.getNumOf().equals("0000000000")) {
            // Shown as year, a dot, then the number.
            txtProtocolo.setText(String.format("%s.%s", wp06VO.getAnoOf(), wp06VO.getNumOf()));
            // The date is read as yyyyMMdd and reordered to dd/MM/yyyy: characters 6-7 give the
            // day, 4-5 the month and 0-3 the year. It needs at least 8 characters.
            txtDataProtocolo.setText(String.format("%s/%s/%s", wp06VO.getDataProt().substring(6, 8), wp06VO.getDataProt().substring(4, 6), wp06VO.getDataProt().substring(0, 4)));
            // The time is read as HHmmss, so "143005" shows as "14:30:05". It needs at least 6
            // characters.
            txtHoraProtocolo.setText(String.format("%s:%s:%s", wp06VO.getHoraProt().substring(0, 2), wp06VO.getHoraProt().substring(2, 4), wp06VO.getHoraProt().substring(4, 6)));
            btn2Via.setVisibility(View.VISIBLE);
        } else {
            txtProtocolo.setVisibility(View.GONE);
            txtProtocololabel.setVisibility(View.GONE);
            txtDataProtocolo.setVisibility(View.GONE);
            txtDataProtocololabel.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE on the rows above, keeps the space these two views take in
            // the layout.
            txtHoraProtocolo.setVisibility(View.INVISIBLE);
            txtHoraProtocoloLabel.setVisibility(View.INVISIBLE);
            btn2Via.setVisibility(View.GONE);
        }
    }

    /**
    * Metodo para exibir e ocultar um progressBar na página
     * @param show Valor boleano para exibir ou não o progressBar
    */
    @Override
    public void showProgress(boolean show) {
        // GONE removes the bar from the layout instead of just hiding it.
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Método para exibi uma messageDialog
     * @param messagem Mensagem que será exibida na messageDialog
     */
    @Override
    public void showMessage(String messagem) {
        // The title is always "Erro", whatever the message.
        AlertUtil.showAlert(getActivity(),"Erro", messagem);
    }

    /**
     * Método invocado após a finalização de baixar um Pdf ou no caso de erro
     */
    @Override
    public void end() {
        // Re-enables the button disabled in its click handler.
        btn2Via.setEnabled(true);
    }

    /**
     * Método invocado após o usuário permitir ou não a permissão para baixar o protocolo
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only MEMORY_PERMISSION is handled. Any other request code is ignored.
        switch (requestCode){
            case MEMORY_PERMISSION:
                // An empty grantResults, as when the request is interrupted, is treated the same
                // as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    presenter.getPdf(wp06VO, getActivity());
                else {
                    AlertUtil.showAlert(getActivity(),"Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                    //Reabilitando o botão para permitir uma nova tentativa
                    btn2Via.setEnabled(true);
                }
            // The break sits outside the if/else, so it ends the case on both outcomes.
            break;
        }
    }
}
