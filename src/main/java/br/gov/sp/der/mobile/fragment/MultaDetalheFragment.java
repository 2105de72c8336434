/*
 * Shows the details of one fine, read from the MultaDetalhe passed under "multaDetalhe", and loads
 * the fine's image in the background. Once CarregarImagemMulta gets the bitmap, it shows it, makes
 * the image title visible and stores it in bpm. Tapping the image then writes bpm to the media
 * store and opens it in an external viewer with request code 1001. onActivityResult deletes that
 * media store entry through the uri field. bpm and uri are the state the click handler, the result
 * callback and the task share.
 */
package br.gov.sp.der.mobile.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sp.der.mobile.R;
import br.gov.sp.der.mobile.connection.rest.RestService;
import br.gov.sp.der.mobile.exception.ServiceException;
import br.gov.sp.der.mobile.model.MultaDetalhe;
import br.gov.sp.der.mobile.model.PesquisaImagemMultaTO;

import java.io.ByteArrayOutputStream;

public class MultaDetalheFragment extends BaseFragment {
    View instance; // view principal

    private MultaDetalhe multaDetalhe;
    private TextView tituloImagem;
    private TextView textAit;
    private TextView textPlaca;
    private TextView textMunicipio;
    private TextView textMarca;
    private TextView textEspecie;
    private TextView textRodovia;
    private TextView textAcesso;
    private TextView textKm;
    private TextView textMetros;
    private TextView textSentido;
    private TextView textData;
    private TextView textHora;
    private TextView textMunicipioInfracao;
    private TextView textCodigoInfracao;
    private TextView textDesdobramento;
    private TextView textDescricaoInfracao;
    private TextView textBaseLegal;
    private TextView textArtigo;
    private TextView textInciso;
    private ImageView imagemMulta;
    private TextView textUf;
    /**
     * Null until the image task succeeds. The click handler ignores taps while it is null.
     */
    private Bitmap bpm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        instance = inflater.inflate(R.layout.fragment_multa_detalhe, container, false);

        Bundle b = getArguments();
        // The argument must be present. Each getter's value is shown as returned, with no
        // formatting.
        multaDetalhe = (MultaDetalhe) b.getSerializable("multaDetalhe");
        tituloImagem = instance.findViewById(R.id.titulo_5);
        textAit = instance.findViewById(R.id.ait);
        textAit.setText(multaDetalhe.getAit());

        textPlaca = instance.findViewById(R.id.placa);
        textPlaca.setText(multaDetalhe.getPlaca());

        textMunicipio = instance.findViewById(R.id.municipio);
        textMunicipio.setText(multaDetalhe.getMunicipioPlaca());
        textUf = instance.findViewById(R.id.uf);
        textUf.setText(multaDetalhe.getUfPlaca());

        textMarca = instance.findViewById(R.id.marca);
        textMarca.setText(multaDetalhe.getMarca());

        textEspecie = instance.findViewById(R.id.especie);
        textEspecie.setText(multaDetalhe.getEspecie());

        textRodovia = instance.findViewById(R.id.rodovia);
        textRodovia.setText(multaDetalhe.getRodovia());

        textAcesso = instance.findViewById(R.id.acesso);
        textAcesso.setText(multaDetalhe.getAcesso());

        textKm = instance.findViewById(R.id.km);
        textKm.setText(multaDetalhe.getKm());

        textMetros = instance.findViewById(R.id.metros);
        textMetros.setText(multaDetalhe.getMetros());

        textSentido = instance.findViewById(R.id.sentido);
        textSentido.setText(multaDetalhe.getSentido());

        textMunicipioInfracao = instance.findViewById(R.id.municipioInfracao);
        textMunicipioInfracao.setText(multaDetalhe.getMunicipioInfracao());

        textHora = instance.findViewById(R.id.horaInfracao);
        textHora.setText(multaDetalhe.getHoraInfracao());

        textData = instance.findViewById(R.id.dataInfracao);
        textData.setText(multaDetalhe.getDataInfracao());

        textCodigoInfracao = instance.findViewById(R.id.codigoInfracao);
        textCodigoInfracao.setText(multaDetalhe.getCodigoInfracao());

        textDesdobramento = instance.findViewById(R.id.desdobramento);
        textDesdobramento.setText(multaDetalhe.getDesdobramento());

        textBaseLegal = instance.findViewById(R.id.baseLegal);
        textBaseLegal.setText(multaDetalhe.getBaseLegal());

        textArtigo = instance.findViewById(R.id.artigo);
        textArtigo.setText(multaDetalhe.getArtigo());

        textInciso = instance.findViewById(R.id.inciso);
        textInciso.setText(multaDetalhe.getInciso());

        textDescricaoInfracao = instance.findViewById(R.id.descricaoInfracao);
        textDescricaoInfracao.setText(multaDetalhe.getDescricaoInfracao());

        imagemMulta = instance.findViewById(R.id.imageView2);

        // The image query uses the fine's AIT, infraction code and plate. The task starts as soon
        // as the view is built.
        CarregarImagemMulta imagemMultaTask = new CarregarImagemMulta(imagemMulta);
        PesquisaImagemMultaTO pesquisa = new PesquisaImagemMultaTO();
        pesquisa.setAit(multaDetalhe.getAit());
        pesquisa.setCodigoInfracao(multaDetalhe.getCodigoInfracao());
        pesquisa.setPlaca(multaDetalhe.getPlaca());

        imagemMultaTask.execute(pesquisa);

        imagemMulta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (bpm == null) { //imagem ainda nao carregada
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bpm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // Stores the bitmap in the media store under the title "img_der_multa" and returns
                // the new entry's URI as a string.
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bpm, "img_der_multa", null);
                // null when the media store took no image, e.g. a full storage: nothing to show
                if (path == null) {
                    return;
                }
                // Kept in the field so onActivityResult deletes the same entry that was just
                // shown.
                uri = Uri.parse(path);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                // Request code 1001 is what onActivityResult checks to delete the temporary image.
                startActivityForResult(intent, 1001);
            }
        });

        return instance;
    }

    /**
     * Set only by the image click, just before the viewer is started.
     */
    Uri uri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored, so the stored image is deleted however the viewer
        // returns.
        if(requestCode == 1001) { //deleta imagem da galeria
            getActivity().getContentResolver().delete(uri, null, null);
        }
    }

    class CarregarImagemMulta extends AsyncTask<PesquisaImagemMultaTO, Void, Boolean> {
        ImageView imageView;
        String msg;
        Bitmap imagemMulta;

        CarregarImagemMulta(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(PesquisaImagemMultaTO... pesquisaImagemTO) {
            try {
                RestService service = new RestService();
                PesquisaImagemMultaTO pesquisa = pesquisaImagemTO[0];
                imagemMulta = service.getImagemMulta(pesquisa);
                return true;
            } catch (ServiceException b) {
                msg = b.getMessage(); //trata os aviso de negócio
            } catch (Exception e) {
                msg = "Ocorreu um erro interno"; //trata os erros de execução, como problemas de rede, por exemplo
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {//se nao houve erros
                imageView.setImageBitmap(imagemMulta);
                // The title becomes visible only once there is an image under it.
                tituloImagem.setVisibility(View.VISIBLE);
                bpm = imagemMulta;
            }
        }
    }
}
