/*
 * Result screen for an appeal query: reads the WR12VO passed under "WR12VO", formats its fields by
 * fixed character positions and maps the one-letter result code to a label and colour. initView
 * must run before fillData, because fillData writes to the views that initView looks up. When a
 * protocol exists, the second-copy button is shown and downloads the PDF through the presenter's
 * getPdf. On Android M and later it asks for external storage write permission first. The
 * permission flow mirrors the registration protocol screen, with its own request code and handler
 * in this class.
 */
package br.gov.sp.der.mobile.fragment.Recursos.Pesquisa;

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

import br.gov.sp.der.mobile.MVP.Contracts.Recursos.Pesquisa.PesquisaRecursoResultadoContract;
import br.gov.sp.der.mobile.MVP.Presenter.Recursos.Pesquisa.PesquisaRecursoResultadoPresenter;
import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.WR12VO;
import br.gov.sp.der.mobile.util.AlertUtil;

public class PesquisaRecursosResultadoFragment extends BaseFragment implements PesquisaRecursoResultadoContract.view{

    View instance;
    TextView txtPlaca;
    TextView txtAit;
    TextView txtResultado;
    TextView txtProprietario;
    TextView txtEnquadramento;
    TextView txtProtocolo;
    TextView txtProtocololabel;
    TextView txtDataProtocolo;
    TextView txtDataProtocololabel;
    TextView txtHoraProtocolo;
    TextView txtHoraProtocoloLabel;
    Button btn2Via;
    ProgressBar progressBar;

    WR12VO wr12VO;

    PesquisaRecursoResultadoPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = inflater.inflate(R.layout.fragment_pesquisa_recursos_resultado, container, false);
        // The argument must be present, because fillData reads every field of wr12VO without null
        // checks.
        wr12VO = (WR12VO) getArguments().getSerializable("WR12VO");
        presenter = new PesquisaRecursoResultadoPresenter(this);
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
            public void onClick(View view) {

                // Before Android M, storage permission is granted at install time, so the download
                // starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Verificar permissão para escrita de arquivo
                    int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (writePermission == PackageManager.PERMISSION_DENIED) {
                        // The fragment's requestPermissions routes the answer to
                        // onRequestPermissionsResult below.
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_PERMISSION);
                    }else{
                        presenter.getPdf(wr12VO, getActivity());
                    }
                }else{
                    presenter.getPdf(wr12VO, getActivity());
                }

            }
        });
    }

    @Override
    public void showError(String title, String message) {
        AlertUtil.showAlert(getActivity(), title, message);
    }

    @Override
    public void showProgress(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        }else{
            // GONE removes the hidden bar from the layout instead of leaving blank space.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillData() {
        txtPlaca.setText(wr12VO.getPlaca().trim());
        // Spaces are removed and a hyphen is inserted before the last character, so "12345678 9"
        // becomes "123456789" and then "12345678-9". An empty value makes substring(0, -1) throw
        // StringIndexOutOfBoundsException.
        String ait = wr12VO.getAit().replace(" ", "");
        txtAit.setText(String.format("%s-%s", ait.substring(0, ait.length() - 1), ait.substring(ait.length() - 1)));
        txtProprietario.setText(wr12VO.getNome());
        txtEnquadramento.setText(String.format("%s-%s", wr12VO.getEnq(), wr12VO.getDc()));

        // A switch on a String throws NullPointerException if getResult returns null. Only B and R
        // (green), D (red) and X (blue) change the text colour; the other codes keep the layout's
        // colour. "N" and any unlisted code both show "Não Conhecido".
        switch (wr12VO.getResult()){
            case "A":
                txtResultado.setText("Advertência");
                break;
            case "B":
                txtResultado.setText("Deferido");
                txtResultado.setTextColor(Color.parseColor("#066a00"));
                break;
            case "C":
                txtResultado.setText("Reenquadra");
                break;
            case "D":
                txtResultado.setText("Indeferido");
                txtResultado.setTextColor(Color.parseColor("#cc000c"));
                break;
            case "L":
                txtResultado.setText("Ilegalidade Partes");
                break;
            case "N":
                txtResultado.setText("Não Conhecido");
                break;
            case "R":
                txtResultado.setText("Deferido com ressalva");
                txtResultado.setTextColor(Color.parseColor("#066a00"));
                break;
            case "X":
                txtResultado.setText("Aguardando Julgamento");
                txtResultado.setTextColor(Color.parseColor("#0000ff"));
                break;
            default:
                txtResultado.setText("Não Conhecido");
                break;
        }

        // Verificando se existe protocolo

      if (!wr12VO.getNumOf().equals("0000000000")){
          // The protocol is shown as the year, a dot and the number, in that order.
          txtProtocolo.setText(String.format("%s.%s", wr12VO.getAnoOf(), wr12VO.getNumOf()));
          // getDataProt is read as year in characters 0–4, month in 4–6 and day in 6–8, then
          // reordered to day/month/year. A value under 8 characters makes substring throw.
          txtDataProtocolo.setText(String.format("%s/%s/%s", wr12VO.getDataProt().substring(6, 8), wr12VO.getDataProt().substring(4, 6), wr12VO.getDataProt().substring(0, 4)));
          // getHoraProt is read as six digits HHMMSS and shown as HH:MM:SS, for example "143005"
          // becomes "14:30:05".
          txtHoraProtocolo.setText(String.format("%s:%s:%s", wr12VO.getHoraProt().substring(0, 2), wr12VO.getHoraProt().substring(2, 4), wr12VO.getHoraProt().substring(4, 6)));
          btn2Via.setVisibility(View.VISIBLE);
      }else{
          // Without a protocol, each protocol value, its label and the second-copy button are
          // removed from the layout, so no empty rows remain.
          txtProtocolo.setVisibility(View.GONE);
          txtProtocololabel.setVisibility(View.GONE);
          txtDataProtocolo.setVisibility(View.GONE);
          txtDataProtocololabel.setVisibility(View.GONE);
          txtHoraProtocolo.setVisibility(View.GONE);
          txtHoraProtocoloLabel.setVisibility(View.GONE);
          btn2Via.setVisibility(View.GONE);
      }
    }


    /**
     * This matches the code passed to requestPermissions above; the handler ignores any other
     * code.
     */
    private static final int MEMORY_PERMISSION = 200;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MEMORY_PERMISSION: {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getPdf(wr12VO, getActivity());
                } else {
                    AlertUtil.showAlert(getActivity(), "Aviso", "É necessário conceder a permissão para baixar o protocolo.");
                }
            }
        }
    }
}
