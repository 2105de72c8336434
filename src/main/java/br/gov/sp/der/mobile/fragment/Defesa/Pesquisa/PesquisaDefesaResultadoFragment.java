/*
 * Shows the outcome of a defence search held in the WD12VO passed as an argument, and offers a
 * second copy of the protocol PDF when a protocol exists. onCreateView reads the argument and
 * creates the presenter, initView binds the views and wires the button, and fillData writes the
 * values into those views, so fillData needs both earlier steps to have run. The button goes
 * through the storage permission check before calling the presenter's getPdf, either directly or
 * from onRequestPermissionsResult.
 */
package br.gov.sp.der.mobile.fragment.Defesa.Pesquisa;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.sp.der.mobile.MVP.Contracts.Defesa.PesquisaDefesaResultadoContract;
import br.gov.sp.der.mobile.MVP.Presenter.Defesa.PesquisaDefesaResultadoPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WD12VO;
import br.gov.sp.der.mobile.util.AlertUtil;

public class PesquisaDefesaResultadoFragment extends BaseFragment implements PesquisaDefesaResultadoContract.view {
    View instance;

    TextView txtPlaca, txtAit, txtResultado, txtProtocolo, txtProtocololabel, txtDataProtocolo, txtDataProtocololabel, txtHoraProtocolo, txtHoraProtocoloLabel, txtEnquadramento, txtProprietario;
    Button btn2Via;
    ProgressBar progressBar;
    WD12VO wd12VO;
    PesquisaDefesaResultadoPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_pesquisa_defesa_resultado, container, false);

        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding a WD12VO under this key, as
        // PesquisaDefesaFragment.success does.
        wd12VO = (WD12VO) bundle.getSerializable("WD12VO");
        presenter = new PesquisaDefesaResultadoPresenter(this);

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
        txtEnquadramento = instance.findViewById(R.id.txtEnquadramento);
        txtProprietario = instance.findViewById(R.id.txtProprietario);
        btn2Via = instance.findViewById(R.id.btn2Via);
        progressBar = instance.findViewById(R.id.progressBar);

        btn2Via.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist only from Android 6 (M) on, so below it the download
                // goes straight to the presenter. From M up, the permission is requested only when
                // it is denied, and the download then resumes in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_DENIED) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(permissions, MEMORY_PERMISSION);
                    } else {
                        presenter.getPdf(wd12VO, getActivity());
                    }
                } else
                    presenter.getPdf(wd12VO, getActivity());
            }
        });
    }

    @Override
    public void showError(String title, String description) {
        AlertUtil.showAlert(getActivity(), title, description);
    }

    @Override
    public void showProgress(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillData() {
        txtPlaca.setText(wd12VO.getPlaca().trim());

        // Spaces are removed and the last character is split off after a hyphen: "12345 6789"
        // becomes "123456789" and then "12345678-9". The string must have at least one character
        // left.
        String ait = wd12VO.getAit().replace(" ", "");
        txtAit.setText(String.format("%s-%s", ait.substring(0, ait.length() - 1), ait.substring(ait.length() - 1)));
        txtProprietario.setText(wd12VO.getNome());
        txtEnquadramento.setText(String.format("%s-%s", wd12VO.getEnq(), wd12VO.getDc()));
        // Result codes are compared ignoring case: A shows Deferido in green, C shows Aguardando
        // julgamento in blue, and every other value, an empty one included, shows Indeferido in
        // red.
        if (wd12VO.getResult().equalsIgnoreCase("A")) {
            txtResultado.setText("Deferido");
            txtResultado.setTextColor(Color.parseColor("#066a00"));
        } else if (wd12VO.getResult().equalsIgnoreCase("C")) {
            txtResultado.setText("Aguardando julgamento");
            txtResultado.setTextColor(Color.parseColor("#0000ff"));
        } else {
            txtResultado.setText("Indeferido");
            txtResultado.setTextColor(Color.parseColor("#cc000c"));
        }

        // A number of ten zeros is treated as having no protocol, so the number, date and time
        // rows and their labels are hidden along with the second-copy button.
        if (wd12VO.getNumOf().equals("0000000000")) {
            txtProtocolo.setVisibility(View.GONE);
            txtProtocololabel.setVisibility(View.GONE);
            txtDataProtocolo.setVisibility(View.GONE);
            txtDataProtocololabel.setVisibility(View.GONE);
            txtHoraProtocolo.setVisibility(View.GONE);
            txtHoraProtocoloLabel.setVisibility(View.GONE);

            btn2Via.setVisibility(View.GONE);

        } else {
            // The protocol is shown as year.number, the same form as on the filing screen.
            txtProtocolo.setText(String.format("%s.%s", wd12VO.getAnoOf(), wd12VO.getNumOf()));
            // DataProt is read as yyyyMMdd and rewritten as dd/MM/yyyy by taking characters 6–8,
            // 4–6 and 0–4, so it needs at least 8 characters.
            txtDataProtocolo.setText(String.format("%s/%s/%s", wd12VO.getDataProt().substring(6, 8), wd12VO.getDataProt().substring(4, 6), wd12VO.getDataProt().substring(0, 4)));
            // HoraProt is read as HHmmss, so "093015" becomes "09:30:15"; it needs at least 6
            // characters.
            txtHoraProtocolo.setText(String.format("%s:%s:%s", wd12VO.getHoraProt().substring(0, 2), wd12VO.getHoraProt().substring(2, 4), wd12VO.getHoraProt().substring(4, 6)));
            // Visibility is set explicitly because the button was made GONE in the other branch.
            btn2Via.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the same value as in the filing fragment; each fragment receives only the results of
     * its own requestPermissions calls.
     */
    private static final int MEMORY_PERMISSION = 200;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MEMORY_PERMISSION:
                // An empty grantResults is treated as a refusal, the same as a denied permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getPdf(wd12VO, getActivity());
                } else {
                    showError("Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                }
                break;
        }
    }
}
