/*
 * Shows one indication protocol result taken from the MFLIA2VO in the arguments and lets the user
 * download its PDF. fillViews trims the text fields, rewrites the packed date and time strings
 * into readable form, and turns the status code into a coloured verdict. fillViews and
 * showProgress use views that initViews assigns, so initViews must run first. The button goes
 * through getProtocolo, which requests storage permission on API 23 and above before asking the
 * presenter for the PDF; the permission callback resumes the same download.
 */
package br.gov.sp.der.mobile.fragment.Indicacao.Pesquisa;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Indicacao.PesquisaIndicacaoProtocoloResultadoContract;
import br.gov.sp.der.mobile.MVP.Presenter.Indicacao.PesquisaIndicacaoProtocoloResultadoPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MFLIA2VO;
import br.gov.sp.der.mobile.util.AlertUtil;

public class PesquisaIndicacaoResultadoProtocoloFragment extends BaseFragment implements PesquisaIndicacaoProtocoloResultadoContract.view {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MEMORY_PERMISSION = 200;
    TextView txtPlaca, txtAit, txtProtocolo, txtDataProtocolo, txtHoraProtocolo,
            txtDataInfracao, txtHoraInfracao, txtNomeCondutor, txtCNH, txtResultado;
    Button btn2Via;
    MFLIA2VO mflia2VO;
    View instance;
    PesquisaIndicacaoProtocoloResultadoPresenter presenter;
    ProgressBar progressBar;

    /**
     * These status codes are compared against getResponseSituacao in fillViews. 97 means accepted,
     * 98 or 99 means awaiting analysis, and any other value is shown as rejected.
     */
    final String INDICACAO_ACEITA = "97";
    final String EM_ANALISE = "98";
    final String AGUARDANDO = "99";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        instance = inflater.inflate(R.layout.fragment_pesquisa_indicacao_resultado_protocolo_fragment, container, false);

        // Arguments must contain a serialized MFLIA2VO; every later method reads this field
        // without a null check.
        mflia2VO = (MFLIA2VO) getArguments().getSerializable("MFLIA2VO");

        presenter = new PesquisaIndicacaoProtocoloResultadoPresenter(this);

        return instance;
    }

    @Override
    public void initViews() {
        this.txtPlaca = instance.findViewById(R.id.txtPlaca);
        this.txtAit = instance.findViewById(R.id.txtAit);
        this.txtProtocolo = instance.findViewById(R.id.txtProtocolo);
        this.txtDataProtocolo = instance.findViewById(R.id.txtDataProtocolo);
        this.txtHoraProtocolo = instance.findViewById(R.id.txtHoraProtocolo);
        this.txtDataInfracao = instance.findViewById(R.id.txtDataInfracao);
        this.txtHoraInfracao = instance.findViewById(R.id.txtHoraInfracao);
        this.txtNomeCondutor = instance.findViewById(R.id.txtNomeCondutor);
        this.txtCNH = instance.findViewById(R.id.txtCNH);
        this.txtResultado = instance.findViewById(R.id.txtResultado);

        // The button starts the permission-gated PDF download in getProtocolo.
        this.btn2Via = instance.findViewById(R.id.btn2Via);
        this.progressBar = instance.findViewById(R.id.progressBar);

        btn2Via.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProtocolo();
            }
        });
    }

    /**
     * Runtime permission applies only from API 23. With it granted, or on older versions, the PDF
     * is requested at once; otherwise the answer arrives in onRequestPermissionsResult.
     */
    private void getProtocolo() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
            } else {
                presenter.getPdf(mflia2VO, getActivity());
            }
        } else {
            presenter.getPdf(mflia2VO, getActivity());
        }
    }

    @Override
    public void fillViews(){
        // Text fields are trimmed, and the AIT also has inner spaces removed, so padded values
        // display compactly.
        this.txtPlaca.setText(mflia2VO.getResponsePlaca().trim());
        this.txtAit.setText(mflia2VO.getResponseAit().replace(" ", "").trim());
        this.txtProtocolo.setText(mflia2VO.getResponseProtocolo().trim());
        // Dates arrive as eight digits in the order year, month, day and are reordered to
        // day/month/year. A shorter string throws StringIndexOutOfBoundsException.
        this.txtDataProtocolo.setText(String.format("%s/%s/%s", mflia2VO.getResponseDataProtocolo().substring(6, 8), mflia2VO.getResponseDataProtocolo().substring(4, 6), mflia2VO.getResponseDataProtocolo().substring(0, 4)));
        // Times arrive as six digits, so "143005" becomes "14:30:05".
        this.txtHoraProtocolo.setText(String.format("%s:%s:%s", mflia2VO.getResponseHoraProtocolo().substring(0, 2), mflia2VO.getResponseHoraProtocolo().substring(2, 4), mflia2VO.getResponseHoraProtocolo().substring(4, 6)));
        this.txtDataInfracao.setText(String.format("%s/%s/%s", mflia2VO.getResponseDtInfr().substring(6, 8), mflia2VO.getResponseDtInfr().substring(4, 6), mflia2VO.getResponseDtInfr().substring(0, 4)));
        this.txtHoraInfracao.setText(String.format("%s:%s:%s", mflia2VO.getResponseHrInfr().substring(0, 2), mflia2VO.getResponseHrInfr().substring(2, 4), mflia2VO.getResponseHrInfr().substring(4, 6)));
        this.txtNomeCondutor.setText(mflia2VO.getResponseNome().trim());
        // The licence number is shown with its state code, joined by " - ".
        this.txtCNH.setText(String.format("%s - %s", mflia2VO.getResponseRegistro().trim(), mflia2VO.getResponseUfRg()));
        // A null situation throws NullPointerException here, and an unknown code falls into the
        // rejected branch.
        if (mflia2VO.getResponseSituacao().equals(INDICACAO_ACEITA)) {
            this.txtResultado.setText("INDICAÇÃO ACEITA");
            this.txtResultado.setTextColor(Color.parseColor("#066a00"));
        } else if ((mflia2VO.getResponseSituacao().equals(EM_ANALISE)) || (mflia2VO.getResponseSituacao().equals(AGUARDANDO))) {
            this.txtResultado.setTextColor(Color.parseColor("#0000ff"));
            this.txtResultado.setText("AGUARDANDO ANÁLISE");
        } else {
            this.txtResultado.setTextColor(Color.parseColor("#cc000c"));
            this.txtResultado.setText("INDICAÇÃO REJEITADA");
        }
    }

    @Override
    public void showProgress(boolean visible) {
        if (visible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String title, String message) {
        AlertUtil.showAlert(getActivity(), title, message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only MEMORY_PERMISSION is handled. A grant retries the same download, and an empty or
        // denied result shows the warning.
        switch (requestCode) {
            case MEMORY_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getPdf(mflia2VO, getActivity());
                } else {
                    AlertUtil.showAlert(getActivity(), "Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                }
        }
    }

}
