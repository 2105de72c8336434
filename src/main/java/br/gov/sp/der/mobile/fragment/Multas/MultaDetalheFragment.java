/*
 * Shows the details of one fine passed in the arguments and loads its image in the background.
 * onCreateView copies each MultaDetalhe field into its TextView, then starts CarregarImagemMulta
 * with the fine's ait, infraction code and plate. On success the task shows the image, reveals its
 * title and stores the bitmap in bpm. Tapping the image writes bpm into the media store and opens
 * it in an external viewer, and onActivityResult deletes that copy when the viewer returns.
 */
package br.gov.sp.der.mobile.fragment.Multas;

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
import br.gov.sp.der.mobile.fragment.BaseFragment;
import br.gov.sp.der.mobile.model.MultaDetalhe;
import br.gov.sp.der.mobile.model.PesquisaImagemMultaTO;

import java.io.ByteArrayOutputStream;

public class MultaDetalheFragment extends BaseFragment {
    private TextView textAit;
    private TextView textPlaca;
    private TextView textMunicipio;
    private TextView textUf;
    private TextView textMarca;
    private TextView textEspecie;
    private TextView textRodovia;
    private TextView textAcesso;
    private TextView textKm;
    private TextView textMetros;
    private TextView textSentido;
    private TextView textMunicipioInfracao;
    private TextView textHora;
    private TextView textData;
    private TextView textCodigoInfracao;
    private TextView textDesdobramento;
    private TextView textBaseLegal;
    private TextView textArtigo;
    private TextView textInciso;
    private TextView textDescricaoInfracao;
    private MultaDetalhe multaDetalhe;
    private ImageView imagemMulta;
    private TextView tituloImagem;
    /**
     * Shared between the load task, which sets it on the UI thread, and the image click handler,
     * which reads it.
     */
    private Bitmap bpm;
    View instance;
    /**
     * Points at the media store copy made by the last click, and onActivityResult deletes it.
     */
    Uri uri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        instance = inflater.inflate(R.layout.fragment_multa_detalhe, container, false);
        // The caller must pass a serializable "multaDetalhe". DetalharMulta in the list screen
        // builds the arguments this way.
        multaDetalhe = (MultaDetalhe)getArguments().getSerializable("multaDetalhe");

        // Title above the image, made visible only once the image has loaded.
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

        // A new task runs each time the view is created, so returning to this screen fetches the
        // image again.
        CarregarImagemMulta carregarImagemMulta = new CarregarImagemMulta(imagemMulta);
        PesquisaImagemMultaTO pesquisaImagemMultaTO = new PesquisaImagemMultaTO();
        pesquisaImagemMultaTO.setAit(multaDetalhe.getAit());
        pesquisaImagemMultaTO.setCodigoInfracao(multaDetalhe.getCodigoInfracao());
        pesquisaImagemMultaTO.setPlaca(multaDetalhe.getPlaca());
        carregarImagemMulta.execute(pesquisaImagemMultaTO);

        imagemMulta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // image not loaded yet
                if (bpm == null) {
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bpm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // insertImage stores the bitmap under the title "img_der_multa" with no
                // description, and returns its content URI as a string.
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bpm, "img_der_multa" , null);
                // null when the media store took no image, e.g. a full storage: nothing to show
                if (path == null) {
                    return;
                }
                uri = Uri.parse(path);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "image/*");
                // Started for a result with request code 1001 so that onActivityResult can tell
                // when the viewer comes back.
                startActivityForResult(intent,1001);
            }
        });
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // remove the temporary image inserted for the viewer
        if(requestCode == 1001){
            // resultCode isn't checked, so the copy is deleted whether or not the viewer reports
            // success.
            getActivity().getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * Downloads the fine's image on a worker thread. When it fails, the image view and its title
     * are left as they were.
     */
    class CarregarImagemMulta extends AsyncTask<PesquisaImagemMultaTO, Void, Boolean> {
        Bitmap imagemMulta;
        String msg;
        ImageView imageView;

        CarregarImagemMulta(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(PesquisaImagemMultaTO... params){
            try{
                RestService restService = new RestService();
                // params[0] is the single search object passed to execute.
                imagemMulta = restService.getImagemMulta(params[0]);

            }catch (ServiceException e){
                // Both failure paths only record msg, and onPostExecute reads just the result
                // flag, so a failed load simply keeps the title hidden.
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

            if (aBoolean){
                imageView.setImageBitmap(imagemMulta);
                tituloImagem.setVisibility(View.VISIBLE);
                // Stored after the image is on screen, so a tap does nothing until the image is
                // visible.
                bpm = imagemMulta;
            }
        }
    }
}
